package com.selrator.views.utils.adapters;

import android.view.animation.Animation;

/**
 * AnimationListener with empty callbacks, so a listener overrides only the ones it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
