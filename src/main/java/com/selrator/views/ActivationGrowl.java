/*
 * Shows a one-time activation reminder that slides in from off-screen, then lets the user close
 * it, resend the activation code or open settings. showGrowl is the entry point: the first call
 * waits GROWL_DELAY, animates the view in, then schedules an automatic hide GROWL_TIMEOUT later,
 * and later calls only replace the stored ApiInvoker. The visible flag is shared by the slide
 * animations and the timed hide, so a manual close before the timeout stops the timer from
 * animating out a second time.
 */
package com.selrator.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.selrator.R;
import com.selrator.activities.SettingsActivity;
import com.selrator.api.Api;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;

import roboguice.RoboGuice;

/**
 * Each constructor runs init, so the view is inflated and wired however it is created.
 */
public class ActivationGrowl extends LinearLayout {

    public static final int GROWL_DELAY = 5000;
    public static final int GROWL_TIMEOUT = 7000;


    /**
     * Set on the first showGrowl call and never cleared, so each instance slides in at most once.
     */
    private boolean growled = false;
    private boolean visible = false;
    @Inject
    private Api api;
    /**
     * Handed to the resend request's listener; it stays null until showGrowl has been called.
     */
    private ApiInvoker apiInvoker;

    // Off-screen offset of the growl, in pixels
    private int originalGrowlTranslationY = 0;

    private ImageView growlClose;
    private TextView growlResendCode;
    private TextView growlVerifyNow;


    public ActivationGrowl(Context context) {
        super(context);
        init();

    }

    public ActivationGrowl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivationGrowl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activation_growl, this);
        // Skipping injection and listeners in edit mode lets the layout editor render the view
        // without a running app.
        if (!isInEditMode()) {
            RoboGuice.injectMembers(getContext(), this);
            injectViews();
            // The hidden position is pushed down by the container's height, so both animations
            // move the view by exactly that height.
            originalGrowlTranslationY = getResources().getDimensionPixelSize(R.dimen.growl_container_height);
            enableOnClickListeners();
        }
    }

    /**
     * Needs a thread with a Looper, since new Handler() binds to the calling thread's Looper.
     */
    public void showGrowl(ApiInvoker apiInvoker) {
        this.apiInvoker = apiInvoker;
        if (!growled) {
            growled = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateGrowlIn();
                    // The timeout starts after the slide-in, so the growl hides about 12000 ms
                    // after the first call (5000 + 7000).
                    scheduleHideGrowl();
                }
            }, GROWL_DELAY);
        }
    }

    private void scheduleHideGrowl() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the hide if the user already dismissed the growl, so it does not slide out
                // twice.
                if (visible) {
                    hideGrowl();
                }
            }
        }, GROWL_TIMEOUT);
    }

    private void animateGrowlIn() {
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{originalGrowlTranslationY, 0});
        slideInAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        slideInAnimator.start();
        visible = true;
    }

    /**
     * Always starts the slide from 0, whatever the view's current position.
     */
    public void hideGrowl() {
        ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{0, originalGrowlTranslationY});
        slideOutAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        slideOutAnimator.start();
        visible = false;
    }

    public void onClose() {
        hideGrowl();
    }

    public void onResendCode() {
        resendActivationCode();
        hideGrowl();
    }

    public void onVerifyNow() {
        showSettingsScreen();
        hideGrowl();
    }

    private void resendActivationCode() {
        // The toast is shown only on success; failures get no handling here.
        api.resendActivationCode(new ApiListener<Boolean>() {
            @Override
            public void onSuccess(Boolean model) {
                Toast.makeText(getContext(), "You should receive an activation email soon.", Toast.LENGTH_LONG).show();
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return apiInvoker;
            }
        });
    }

    private void showSettingsScreen() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        ((Activity)getContext()).startActivity(intent);
    }

    private void enableOnClickListeners() {
        growlClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });
        growlResendCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onResendCode();
            }
        });
        growlVerifyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onVerifyNow();
            }
        });
    }

    private void injectViews() {
        growlClose = (ImageView) findViewById(R.id.growl_close);
        growlResendCode = (TextView) findViewById(R.id.growl_resend_code);
        growlVerifyNow = (TextView) findViewById(R.id.growl_verify_now);
    }

}
