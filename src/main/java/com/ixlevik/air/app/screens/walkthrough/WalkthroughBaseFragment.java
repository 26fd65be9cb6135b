/*
 * Builds the shared entry animations for walkthrough screens, plus helpers that set views straight
 * into a start state. Each animate method returns an unstarted Animator: an alpha fade from 0 to 1
 * runs alongside a chain of translationY steps. The offsets are in dp and are converted through
 * UiUtils.dpToPx with the fragment's context. Subclasses place their views with the state helpers,
 * build these animators, and use the two hooks to reset and replay them.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import com.ixlevik.air.util.UiUtils;

public class WalkthroughBaseFragment extends Fragment {

    /**
     * Timing in milliseconds for subclass particle drift: each particle waits 2.5 s, then moves
     * for 10 s.
     */
    protected static final long WELCOME_PARTICLES_DRIFT_DELAY   = 2500;
    protected static final long WELCOME_PARTICLES_DRIFT_DURATION = 10000;

    /**
     * Decelerating 400 ms fade from 0 to 1 after the given delay. When the fade starts it sets
     * alpha to 0 first, so the view blinks out if it was visible.
     */
    protected Animator fadeIn(View view, long delay) {
        Animator entry = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                .setDuration(400);
        entry.setStartDelay(delay);
        entry.setInterpolator(new DecelerateInterpolator());
        return entry;
    }

    /**
     * Waits a fixed 420 ms, then fades in over 360 ms while rising from 60 dp below. It overshoots
     * to -2 dp (240 ms), dips to +1 dp (180 ms) and settles at 0 (120 ms), so the motion lasts 540
     * ms and outlasts the fade.
     */
    protected Animator animateRise(View view) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setStartDelay(420);
        // On the outer set, the interpolator is handed down to each child, including the nested
        // sequence.
        entry.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet m1 = new AnimatorSet();
        m1.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, +60f),  UiUtils.dpToPx(context, -2f)).setDuration(240),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, -2f),   UiUtils.dpToPx(context, 1f)).setDuration(180),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, 1f),    UiUtils.dpToPx(context, 0f)).setDuration(120)
        );

        entry.playTogether(
                ObjectAnimator.ofFloat(view, "alpha",         0f, 1f) .setDuration(360),
                m1
        );

        return entry;
    }

    /**
     * A shorter variant of animateRise: a 360 ms delay, a start only 30 dp low, 180 + 180 + 120 =
     * 480 ms of motion and a 240 ms fade.
     */
    protected Animator animateDropIn(View view) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setStartDelay(360);
        entry.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet m1 = new AnimatorSet();
        m1.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, +30f),  UiUtils.dpToPx(context, -2f)).setDuration(180),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, -2f),   UiUtils.dpToPx(context, 1f)).setDuration(180),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, 1f),    UiUtils.dpToPx(context, 0f)).setDuration(120)
        );

        entry.playTogether(
                ObjectAnimator.ofFloat(view, "alpha",         0f, 1f) .setDuration(240),
                m1
        );

        return entry;
    }

    /**
     * The caller chooses the delay. The view rises from 35 dp to a -5 dp overshoot in 240 ms and
     * settles in 180 ms, next to a 400 ms fade.
     */
    protected Animator animateSlideIn(View view, long delay) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setStartDelay(delay);
        entry.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet m1 = new AnimatorSet();
        m1.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, +35f),  UiUtils.dpToPx(context, -5f)).setDuration(240),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, -5f),   UiUtils.dpToPx(context, 0f)).setDuration(180)
        );

        entry.playTogether(
                ObjectAnimator.ofFloat(view, "alpha",         0f, 1f) .setDuration(400),
                m1
        );

        return entry;
    }

    protected void resetView(View view) {
        applyViewState(view, 0, 0, 0, 1, 1);
    }

    /**
     * Zero alpha and zero scale keep the view invisible until an animator restores both.
     */
    protected void hideView(View view) {
        applyViewState(view, 0, 0, 0, 0, 0);
    }

    /**
     * Scale stays at 1, and x and y go straight to translation in pixels, with no dp conversion.
     */
    protected void placeView(View view, int alpha, int x, int y) {
        applyViewState(view, alpha, x, y, 1, 1);
    }

    /**
     * Writes all five properties at once without animating, replacing whatever an animator last
     * left on the view.
     */
    protected void applyViewState(View view, int alpha, int x, int y, int scaleX, int scaleY) {
        view.setAlpha(alpha);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(x);
        view.setTranslationY(y);
    }

    public void resetViews() {
        //override in child classes
    }

    public void startEntry() {
        //override in child classes
    }
}
