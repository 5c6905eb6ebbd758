package com.fenrenix.yoko.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

public class AnimaitonFactory {
    /**
     * An unstarted move of the view's translationY from from to to, easing in and out.
     */
    public static Animator getEasyMoveYAnimatorMaterial(View view, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        return animator;
    }
}
