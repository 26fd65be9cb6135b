/*
 * Builds and replays the entry animation for another walkthrough page: a base layer fades, a
 * figure and title enter, two views fade in slowly, two more bounce vertically into place, and a
 * light view moves and flashes once. onCreateView inflates and binds once, and resetViews sets the
 * starting state. buildAnimations joins all steps into one AnimatorSet that startEntry plays, with
 * order set only by each step's start delay.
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
import android.view.animation.DecelerateInterpolator;

import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class DashCloudFragment extends WalkthroughBaseFragment {
    private View rootView;

    private View baseImage;
    private View uhooImage;
    private View titleText;

    private View dashLeft;
    private View dashRight;
    private View cloudLeft;
    private View cloudRight;
    private View uhooLight;

    private AnimatorSet animations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is cached, so binding and building happen only on the first call.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_walkthrough_2, container, false);
            bindViews();
        }

        return rootView;
    }

    private void bindViews() {
        baseImage = rootView.findViewById(R.id.img_base);

        uhooImage = rootView.findViewById(R.id.img_uhoo);

        titleText = rootView.findViewById(R.id.txt_title);

        dashLeft = rootView.findViewById(R.id.img_dash_left);
        dashRight = rootView.findViewById(R.id.img_dash_right);
        cloudLeft = rootView.findViewById(R.id.img_cloud_left);
        cloudRight = rootView.findViewById(R.id.img_cloud_right);

        uhooLight = rootView.findViewById(R.id.img_uhoo_light);

        resetViews();
        buildAnimations();
    }

    @Override
    public void resetViews() {
        if (animations != null) {
            // Ended before the resets below, so jumping to the final values does not overwrite the
            // starting state.
            animations.end();
        }

        // Skips pages whose view the activity resets before it has been created.
        if (baseImage != null) {
            resetView(baseImage);

            placeView(uhooImage, 0, 0, 35);

            placeView(titleText, 0, 0, 30);

            resetView(dashLeft);
            resetView(dashRight);
            // 40 and -16 are the dp offsets from which the slides in createDashAnimator start; the
            // -5 below likewise matches the start of createUhooLightAnimator.
            placeView(cloudLeft, 0, 0, 40);
            placeView(cloudRight, 0, 0, -16);

            placeView(uhooLight, 0, 0, -5);
        }
    }

    @Override
    public void startEntry() {
        if (animations != null) {
            animations.start();
        }
    }

    private void buildAnimations() {
        Animator baseAnimator = fadeIn(baseImage, 0);

        Animator uhooAnimator = animateSlideIn(uhooImage, 0);

        Animator titleAnimator = animateDropIn(titleText);

        // Each helper's parameters are named after the fields passed in, not after the helper
        // itself.
        Animator cloudAnimator = createCloudAnimator(dashLeft, dashRight, 120);

        Animator dashAnimator = createDashAnimator(cloudLeft, cloudRight, 360);

        Animator lightAnimator = createUhooLightAnimator(uhooLight, 120);

        animations = new AnimatorSet();
        animations.playTogether(
                baseAnimator,
                uhooAnimator,
                titleAnimator,
                cloudAnimator,
                dashAnimator,
                lightAnimator
        );
    }

    /**
     * Slides the left view from +40 dp to -2, +1 and 0 over 180+180+120 = 480 ms, and the right
     * view from -16 dp to +3, -1 and 0 over the same times. Each view fades in over 400 ms. The
     * left set waits an extra 240 ms, so with the 360 ms passed in it runs from 600 to 1080 ms,
     * while the right set runs from 360 to 840 ms.
     */
    private Animator createDashAnimator(View cloudLeft, View cloudRight, long delay) {
        Context context = getContext();

        AnimatorSet dashAnimator = new AnimatorSet();
        dashAnimator.setStartDelay(delay);

        AnimatorSet leftDashTransAnimator = new AnimatorSet();
        leftDashTransAnimator.setStartDelay(240);
        leftDashTransAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet leftDashSlideAnimator = new AnimatorSet();
        leftDashSlideAnimator.playSequentially(
                ObjectAnimator.ofFloat(cloudLeft, "translationY", UiUtils.dpToPx(context, 40), UiUtils.dpToPx(context, -2)).setDuration(180),
                ObjectAnimator.ofFloat(cloudLeft, "translationY", UiUtils.dpToPx(context, -2), UiUtils.dpToPx(context, 1)).setDuration(180),
                ObjectAnimator.ofFloat(cloudLeft, "translationY", UiUtils.dpToPx(context, 1), UiUtils.dpToPx(context, 0)).setDuration(120)
        );
        leftDashTransAnimator.playTogether(
                ObjectAnimator.ofFloat(cloudLeft, "alpha", 0, 1).setDuration(400),
                leftDashSlideAnimator
        );

        AnimatorSet rightDashTransAnimator = new AnimatorSet();
        rightDashTransAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet rightDashSlideAnimator = new AnimatorSet();
        rightDashSlideAnimator.playSequentially(
                ObjectAnimator.ofFloat(cloudRight, "translationY", UiUtils.dpToPx(context, -16), UiUtils.dpToPx(context, 3)).setDuration(180),
                ObjectAnimator.ofFloat(cloudRight, "translationY", UiUtils.dpToPx(context, 3), UiUtils.dpToPx(context, -1)).setDuration(180),
                ObjectAnimator.ofFloat(cloudRight, "translationY", UiUtils.dpToPx(context, -1), UiUtils.dpToPx(context, 0)).setDuration(120)
        );
        rightDashTransAnimator.playTogether(
                ObjectAnimator.ofFloat(cloudRight, "alpha", 0, 1).setDuration(400),
                rightDashSlideAnimator
        );

        dashAnimator.playTogether(leftDashTransAnimator, rightDashTransAnimator);

        return dashAnimator;
    }

    /**
     * Fades both views from 0 to 1 over 2400 ms, so with the 120 ms delay they finish at 2520 ms.
     */
    private Animator createCloudAnimator(View dashLeft, View dashRight, long delay) {
        AnimatorSet cloudAnimator = new AnimatorSet();
        cloudAnimator.setStartDelay(delay);
        cloudAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        cloudAnimator.playTogether(
                ObjectAnimator.ofFloat(dashLeft, "alpha", 0, 1).setDuration(2400),
                ObjectAnimator.ofFloat(dashRight, "alpha", 0, 1).setDuration(2400)
        );

        return cloudAnimator;
    }

    /**
     * From 60 ms in, moves the view from -5 dp to its resting place over 240 ms. Its alpha rises
     * over 360 ms, holds at 1 for 1080 ms through a 1-to-1 step that only takes up time, then
     * falls to 0 over 960 ms. With the 120 ms delay, the view ends invisible at 120+360+1080+960 =
     * 2520 ms.
     */
    private Animator createUhooLightAnimator(View uhooLight, long delay) {
        Context context = getContext();

        AnimatorSet lightAnimator = new AnimatorSet();
        lightAnimator.setStartDelay(delay);

        Animator lightMoveUpAnimator = ObjectAnimator.ofFloat(uhooLight, "translationY", UiUtils.dpToPx(context, -5), UiUtils.dpToPx(context, 0)).setDuration(240);
        lightMoveUpAnimator.setStartDelay(60);

        AnimatorSet lightFlashAnimator = new AnimatorSet();
        lightFlashAnimator.playSequentially(
                ObjectAnimator.ofFloat(uhooLight, "alpha", 0, 1).setDuration(360),
                ObjectAnimator.ofFloat(uhooLight, "alpha", 1, 1).setDuration(1080),
                ObjectAnimator.ofFloat(uhooLight, "alpha", 1, 0).setDuration(960)
        );

        lightAnimator.playTogether(
                lightMoveUpAnimator,
                lightFlashAnimator
        );

        return lightAnimator;
    }
}
