/*
 * Relative layout that hides itself on request. fadeAway waits five seconds, fades alpha to zero
 * over two seconds, then sets the view GONE.
 */
package com.melmeza.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AdMessageContainer extends RelativeLayout {

    public AdMessageContainer(Context context) {
        super(context);
    }

    public AdMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMessageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void fadeAway() {
        // new Handler() binds to the calling thread's Looper, so fadeAway needs a thread that has
        // one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animate().alpha(0.0f).setDuration(2000L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                        // Alpha goes back to 1 after hiding, so the view shows fully opaque when
                        // made visible again.
                        setAlpha(1.0f);
                    }
                });
            }
        }, 5000L);
    }
}
