/*
 * Animates a view's layout height from zero up to a fixed target over 200 ms. On each frame it
 * rewrites the view's layout params and requests a new layout.
 */
package com.selrator.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GrowAnimation extends Animation
{
    private int targetHeight;
    private View view;

    public GrowAnimation(View view, float targetHeight)
    {
        this.view = view;
        this.targetHeight = (int) targetHeight;
        setDuration(200);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Height grows linearly with interpolated time: a target of 300 gives 150 at 0.5 and 300
        // at 1. The float target was already truncated to int in the constructor.
        float newHeight = targetHeight * interpolatedTime;
        view.getLayoutParams().height = (int) newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
