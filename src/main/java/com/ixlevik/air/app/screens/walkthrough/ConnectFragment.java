/*
 * Builds and replays the entry animation for one walkthrough page: a base layer fades, a figure
 * and title enter, one view moves in and back out, two views pop, two side views fade and then
 * slide, a second base layer fades in, and a last view settles in place. The layout is inflated
 * and bound once. resetViews puts every view in its starting state, and buildAnimations gathers
 * all steps into one AnimatorSet that startEntry plays. All steps start together, so their order
 * comes only from each step's start delay.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class ConnectFragment extends WalkthroughBaseFragment {
    /**
     * Inflated once and kept, so a later onCreateView returns the same tree, with its bound fields
     * and built AnimatorSet still valid.
     */
    private View rootView;

    private View baseYellow;
    private View baseTeal;
    private View uhooImage;
    private View titleText;

    private View sun;
    private View moon;

    private View wifi;
    private View plug;

    private View cloudLeft;
    private View cloudRight;

    /**
     * One set holding every step. It is null until bindViews has run, which is why resetViews and
     * startEntry check it before use.
     */
    private AnimatorSet animations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false because the caller attaches the returned view; the activity's
            // inflater is used instead of the one passed in.
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_walkthrough_3, container, false);
            bindViews();
        }

        return rootView;
    }

    private void bindViews() {
        baseYellow = rootView.findViewById(R.id.img_base_yellow);
        baseTeal = rootView.findViewById(R.id.img_base_teal);

        uhooImage = rootView.findViewById(R.id.img_uhoo);

        titleText = rootView.findViewById(R.id.txt_title);
        ((TextView) titleText).setText(getString(R.string.walkthrough_3));

        sun = rootView.findViewById(R.id.img_sun);
        moon = rootView.findViewById(R.id.img_moon);

        wifi = rootView.findViewById(R.id.img_wifi);
        plug = rootView.findViewById(R.id.img_plug);

        cloudLeft = rootView.findViewById(R.id.img_cloud_left);
        cloudRight = rootView.findViewById(R.id.img_cloud_right);

        // resetViews runs before buildAnimations, while animations is still null, so here it only
        // sets the starting state and has no set to end.
        resetViews();
        buildAnimations();
    }

    @Override
    public void resetViews() {
        if (animations != null) {
            // Ending first jumps every running step to its final value; if this ran after the
            // resets below, it would overwrite them.
            animations.end();
        }

        // Views exist only after onCreateView, and the activity calls resetViews on every page,
        // including pages whose view has not been created yet, so this guard skips those.
        if (baseYellow != null) {
            resetView(baseYellow);
            resetView(baseTeal);

            placeView(uhooImage, 0, 0, 35);

            placeView(titleText, 0, 0, 30);

            // 35 and 30 match the dp offsets from which createMoonAnimator starts moving this
            // view.
            placeView(sun, 0, 35, 30);
            resetView(moon);

            hideView(wifi);
            hideView(plug);

            resetView(cloudLeft);
            resetView(cloudRight);
        }
    }

    @Override
    public void startEntry() {
        if (animations != null) {
            animations.start();
        }
    }

    private void buildAnimations() {
        Animator baseAnimator = fadeIn(baseYellow, 0);

        Animator uhooAnimator = animateSlideIn(uhooImage, 0);

        Animator titleAnimator = animateDropIn(titleText);

        // The view passed here is sun. It starts at 800 ms and takes 240+180 = 420 ms to overshoot
        // and settle. It then holds for 800 ms and leaves over 240 ms, ending at 800+420+800+240 =
        // 2260 ms.
        Animator groundAnimator = createMoonAnimator(sun, 800);

        Animator plugAnimator = createPopAnimator(plug, 80);
        Animator wifiAnimator = createPopAnimator(wifi, 360);

        // The clouds fade in from 160 ms, and their slides start 2100 ms later, at 2260 ms, the
        // moment the step above ends.
        Animator cloudAnimator = createCloudsAnimator(cloudLeft, cloudRight, 160);

        // Fades from 2400 to 3200 ms.
        Animator baseTealAnimator = createFadeInAnimator(baseTeal, 2400);

        // The view passed here is moon. It enters at 3000 ms, while the teal fade is still
        // running, and settles by 3000+420 = 3420 ms.
        Animator skyAnimator = createSunAnimator(moon, 3000);

        animations = new AnimatorSet();
        // playTogether starts every step at once, so changing one step's delay does not shift any
        // other step.
        animations.playTogether(
                baseAnimator,
                uhooAnimator,
                titleAnimator,
                groundAnimator,
                plugAnimator,
                wifiAnimator,
                cloudAnimator,
                baseTealAnimator,
                skyAnimator
        );
    }

    /**
     * Fades both views in over 1200 ms. Then, 2100 ms after the shared delay, it slides the left
     * one up 44 dp and the right one down 56 dp over 800 ms. The slides start after the 1200 ms
     * fades have ended, so each view is fully visible before it moves.
     */
    private Animator createCloudsAnimator(View cloudLeft, View cloudRight, long delay) {
        Context context = getContext();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);

        AnimatorSet leftAnimatorSet = new AnimatorSet();
        Animator leftSlideAnimator = ObjectAnimator.ofFloat(cloudLeft, "translationY", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, -44)).setDuration(800);
        leftSlideAnimator.setStartDelay(2100);
        leftSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(cloudLeft, "alpha", 0, 1).setDuration(1200),
                leftSlideAnimator
        );

        AnimatorSet rightAnimatorSet = new AnimatorSet();
        Animator rightSlideAnimator = ObjectAnimator.ofFloat(cloudRight, "translationY", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, 56)).setDuration(800);
        rightSlideAnimator.setStartDelay(2100);
        rightSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(cloudRight, "alpha", 0, 1).setDuration(1200),
                rightSlideAnimator
        );

        animatorSet.playTogether(
                leftAnimatorSet,
                rightAnimatorSet
        );

        return animatorSet;
    }

    /**
     * Moves the view in from +35 dp, +30 dp, overshooting to -3 dp, -2 dp, then settles at 0 in
     * steps of 240 and 180 ms. Alpha reaches 1 in the first 50 ms. The horizontal and vertical
     * sequences run side by side with the same durations, so the path is diagonal.
     */
    private Animator createSunAnimator(View sun, long delay) {
        Context context = getContext();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);

        AnimatorSet horizontalAnimator = new AnimatorSet();
        horizontalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        horizontalAnimator.playSequentially(
                ObjectAnimator.ofFloat(sun, "translationX", UiUtils.dpToPx(context, 35), UiUtils.dpToPx(context, -3)).setDuration(220 + 20),
                ObjectAnimator.ofFloat(sun, "translationX", UiUtils.dpToPx(context, -3), UiUtils.dpToPx(context, 0)).setDuration(160 + 20)
        );

        AnimatorSet verticalAnimator = new AnimatorSet();
        verticalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        verticalAnimator.playSequentially(
                ObjectAnimator.ofFloat(sun, "translationY", UiUtils.dpToPx(context, 30), UiUtils.dpToPx(context, -2)).setDuration(220 + 20),
                ObjectAnimator.ofFloat(sun, "translationY", UiUtils.dpToPx(context, -2), UiUtils.dpToPx(context, 0)).setDuration(160 + 20)
        );

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(sun, "alpha", 0, 1).setDuration(50),
                horizontalAnimator,
                verticalAnimator
        );

        return animatorSet;
    }

    /**
     * Enters like createSunAnimator but with a larger overshoot, to -6 dp and -4 dp. Two 0-to-0
     * steps of 800 ms then hold the view still inside the sequence. A final 240 ms step moves it
     * back to +35 dp, +30 dp, and alpha is left at 1.
     */
    private Animator createMoonAnimator(View moon, long delay) {
        Context context = getContext();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);

        AnimatorSet horizontalAnimator = new AnimatorSet();
        horizontalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        horizontalAnimator.playSequentially(
                ObjectAnimator.ofFloat(moon, "translationX", UiUtils.dpToPx(context, 35), UiUtils.dpToPx(context, -6)).setDuration(220 + 20),
                ObjectAnimator.ofFloat(moon, "translationX", UiUtils.dpToPx(context, -6), UiUtils.dpToPx(context, 0)).setDuration(160 + 20),
                ObjectAnimator.ofFloat(moon, "translationX", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, 0)).setDuration(800),
                ObjectAnimator.ofFloat(moon, "translationX", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, 35)).setDuration(220 + 20)
        );

        AnimatorSet verticalAnimator = new AnimatorSet();
        verticalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        verticalAnimator.playSequentially(
                ObjectAnimator.ofFloat(moon, "translationY", UiUtils.dpToPx(context, 30), UiUtils.dpToPx(context, -4)).setDuration(220 + 20),
                ObjectAnimator.ofFloat(moon, "translationY", UiUtils.dpToPx(context, -4), UiUtils.dpToPx(context, 0)).setDuration(160 + 20),
                ObjectAnimator.ofFloat(moon, "translationY", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, 0)).setDuration(800),
                ObjectAnimator.ofFloat(moon, "translationY", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, 30)).setDuration(220 + 20)
        );

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(moon, "alpha", 0, 1).setDuration(50),
                horizontalAnimator,
                verticalAnimator
        );

        return animatorSet;
    }

    private Animator createFadeInAnimator(View view, long delay) {
        // A single 800 ms fade from 0 to 1, starting after the given delay.
        Animator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(400 + 400);
        animator.setStartDelay(delay);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }

    /**
     * Scales the view on both axes through 0 → 1.2 → 0.9 → 1.1 → 1.0 over 240+160+120+100 = 620
     * ms, while alpha reaches 1 in the first 300 ms. Both axes use the same values and durations,
     * so the view keeps its proportions. With the delays above, plug ends at 700 ms and wifi at
     * 980 ms.
     */
    public Animator createPopAnimator(View view, long delay) {
        AnimatorSet popAnimator = new AnimatorSet();
        popAnimator.setStartDelay(delay);
        popAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet scaleXAnimate = new AnimatorSet();
        scaleXAnimate.playSequentially(
                ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.2f).setDuration(220 + 20),
                ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 0.9f).setDuration(160),
                ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.1f).setDuration(120),
                ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1.0f).setDuration(80 + 20)
        );

        AnimatorSet scaleYAnimate = new AnimatorSet();
        scaleYAnimate.playSequentially(
                ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.2f).setDuration(220 + 20),
                ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 0.9f).setDuration(160),
                ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.1f).setDuration(120),
                ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1.0f).setDuration(80 + 20)
        );

        popAnimator.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(300),
                scaleXAnimate,
                scaleYAnimate
        );

        return popAnimator;
    }
}
