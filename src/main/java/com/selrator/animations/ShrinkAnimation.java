/*
 * Animates a view's layout height from a start value down to zero over 200 ms. Once the last frame
 * is applied, it hides the view with GONE.
 */
package com.selrator.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShrinkAnimation extends Animation
{
    private int startHeight;
    private View view;

    public ShrinkAnimation(View view, float startHeight)
    {
        this.view = view;
        this.startHeight = (int) startHeight;
        setDuration(200);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // This is the grow curve run in reverse: a start of 300 gives 150 at 0.5 and 0 at 1.
        float newHeight = startHeight * (1f - interpolatedTime);
        view.getLayoutParams().height = (int) newHeight;
        view.requestLayout();

        // Hiding waits for the exact final frame, where interpolated time is 1, so the whole
        // collapse plays out before the view leaves the layout.
        if (interpolatedTime == 1f)
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
