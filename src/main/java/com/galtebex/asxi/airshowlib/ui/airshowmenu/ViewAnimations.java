/*
 * Static helpers that build a scale, fade, translate or combined fade-and-translate animation from
 * the given values and start it at once on the view. They share one repeat scheme: a repeat count
 * of n plays n + 1 times, Animation.INFINITE loops, and aReverse makes alternate runs play
 * backward instead of restarting.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

    /**
     * The factor is passed to an AccelerateInterpolator. No fill-after is set, so the view returns
     * to its normal scale when the animation ends. Pivot types are Animation.ABSOLUTE,
     * RELATIVE_TO_SELF or RELATIVE_TO_PARENT.
     */
    public static void addScale(
            View aView, float aDecelerateFactor, float aXScaleFrom, float aXScaleTo,
            float aYScaleFrom, float aYScaleTo, int aXPivotType, float aXPivotValue, int aYPivotType, float aYPivotValue,
            int aDuration, int aRepeat, boolean aReverse, Animation.AnimationListener aAnimationListener) {

        ScaleAnimation lAnimation = new ScaleAnimation(
                aXScaleFrom, aXScaleTo, aYScaleFrom, aYScaleTo,
                aXPivotType, aXPivotValue, aYPivotType, aYPivotValue);

        lAnimation.setDuration(aDuration);
        lAnimation.setRepeatCount(aRepeat);
        lAnimation.setInterpolator(new AccelerateInterpolator(aDecelerateFactor));
        lAnimation.setAnimationListener(aAnimationListener);
        lAnimation.setRepeatMode(aReverse ? Animation.REVERSE : Animation.RESTART);
        aView.startAnimation(lAnimation);
    }

    public static void fade(
            View aView, float aFadeFrom, float aFadeTo, int aDuration,
            int aRepeat, boolean aReverse, Animation.AnimationListener aAnimationListener) {

        AlphaAnimation lAnimation = new AlphaAnimation(aFadeFrom, aFadeTo);
        lAnimation.setDuration(aDuration);
        lAnimation.setRepeatMode(aReverse ? Animation.REVERSE : Animation.RESTART);
        lAnimation.setRepeatCount(aRepeat);
        // Keeps the final alpha once done; fading 1 to 0 leaves the view invisible although its
        // visibility flag is unchanged.
        lAnimation.setFillAfter(true);
        lAnimation.setAnimationListener(aAnimationListener);
        aView.startAnimation(lAnimation);
    }

    public static void translate(
            View aView, float aStartX, float aEndX, float aStartY, float aEndY, int aDuration,
            int aRepeat, boolean aReverse, Animation.AnimationListener aAnimationListener) {

        TranslateAnimation lAnimation = new TranslateAnimation(aStartX, aEndX, aStartY, aEndY);

        lAnimation.setDuration(aDuration);
        lAnimation.setRepeatCount(aRepeat);
        lAnimation.setRepeatMode(aReverse ? TranslateAnimation.REVERSE : TranslateAnimation.RESTART);
        // Keeps the view drawn at the end offset, while its layout position and touch area stay
        // where they were.
        lAnimation.setFillAfter(true);
        lAnimation.setAnimationListener(aAnimationListener);
        aView.startAnimation(lAnimation);
    }

    public static void fadeTranslate(
            View aView, float aDecelerateFactor, float aFadeFrom, float aFadeTo, float aStartX,
            float aEndX, float aStartY, float aEndY, int aDuration, int aRepeat, boolean aReverse,
            Animation.AnimationListener aAnimationListener) {

        // True makes the set's interpolator apply to both child animations.
        AnimationSet lAs = new AnimationSet(true);

        TranslateAnimation lTa = new TranslateAnimation(
                aStartX, aEndX, aStartY, aEndY);
        lTa.setDuration(aDuration);
        lTa.setRepeatCount(aRepeat);
        lTa.setRepeatMode(aReverse ? TranslateAnimation.REVERSE : TranslateAnimation.RESTART);
        lTa.setFillAfter(true);
        lAs.addAnimation(lTa);

        AlphaAnimation lAlpha = new AlphaAnimation(aFadeFrom, aFadeTo);
        lAlpha.setDuration(aDuration);
        lAlpha.setRepeatMode(aReverse ? AlphaAnimation.REVERSE : AlphaAnimation.RESTART);
        lAlpha.setRepeatCount(aRepeat);
        lAs.addAnimation(lAlpha);

        // A negative factor selects linear timing. Otherwise AccelerateInterpolator computes t to
        // the power 2 * factor: 1 gives t squared, 0.5 gives linear, and 0 gives 1 from the start,
        // so the end state shows at once.
        if (aDecelerateFactor >= 0) {
            lAs.setInterpolator(new AccelerateInterpolator(aDecelerateFactor));
        } else {
            lAs.setInterpolator(new LinearInterpolator());
        }
        lAs.setAnimationListener(aAnimationListener);
        aView.startAnimation(lAs);
    }

}
