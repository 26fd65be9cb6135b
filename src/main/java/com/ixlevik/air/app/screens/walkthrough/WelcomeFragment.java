/*
 * Builds and plays the entry animation of the first walkthrough page: a base layer fades, a
 * figure, title and message enter, and six views pop in at staggered times. The tree is inflated
 * and bound once, resetViews sets the starting state, and one AnimatorSet holds every step. Unlike
 * the other pages shown, it starts its own animation as soon as its views are bound.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.uhooair.biz.R;

public class WelcomeFragment extends WalkthroughBaseFragment {
    private View rootView;

    private View baseImage;
    private View uhooImage;
    private View titleText;
    private View messageText;

    private View starImage1;
    private View starImage2;
    private View starImage3;
    private View starImage4;
    private View starImage5;
    private View starImage6;

    private AnimatorSet animations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is cached, so binding, building and the self-start in bindViews happen once.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_walkthrough_1, container, false);
            bindViews();
        }

        return rootView;
    }

    private void bindViews() {
        baseImage = rootView.findViewById(R.id.img_base);

        uhooImage = rootView.findViewById(R.id.img_uhoo);

        titleText = rootView.findViewById(R.id.txt_title);

        messageText = rootView.findViewById(R.id.txt_msg);

        starImage1 = rootView.findViewById(R.id.img_star1);
        starImage2 = rootView.findViewById(R.id.img_star2);
        starImage3 = rootView.findViewById(R.id.img_star3);
        starImage4 = rootView.findViewById(R.id.img_star4);
        starImage5 = rootView.findViewById(R.id.img_star5);
        starImage6 = rootView.findViewById(R.id.img_star6);

        resetViews();
        buildAnimations();
        // If the activity called startEntry before this view existed, the null guard made that
        // call do nothing; starting here makes the first page animate when it appears.
        startEntry();
    }

    @Override
    public void resetViews() {
        if (animations != null) {
            // Ended before the resets so its final values do not overwrite them.
            animations.end();
        }

        // Skips the call the activity makes before this page's views are bound.
        if (baseImage != null) {
            resetView(baseImage);

            placeView(uhooImage, 0, 0, 35);

            placeView(titleText, 0, 0, 30);

            placeView(messageText, 0, 0, 60);

            hideView(starImage1);
            hideView(starImage2);
            hideView(starImage3);
            hideView(starImage4);
            hideView(starImage5);
            hideView(starImage6);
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

        Animator messageAnimator = animateRise(messageText);

        AnimatorSet starsAnimator = new AnimatorSet();
        // Delays run from 180 to 540 ms but do not follow star order: star 2 first, then 6, 4, 5,
        // 1 and 3. Each pop lasts 720 ms, so the last one ends at 1260 ms.
        starsAnimator.playTogether(
                createPopAnimator(starImage1, 480),
                createPopAnimator(starImage2, 180),
                createPopAnimator(starImage3, 540),
                createPopAnimator(starImage4, 360),
                createPopAnimator(starImage5, 420),
                createPopAnimator(starImage6, 300));

        animations = new AnimatorSet();
        animations.playTogether(
                baseAnimator,
                uhooAnimator,
                titleAnimator,
                messageAnimator,
                starsAnimator
        );
    }

    /**
     * Static pop with larger swings than ConnectFragment's: both scales go 0 → 1.6 → 0.8 → 1.3 →
     * 1.0 over 300+180+120+120 = 720 ms, while alpha reaches 1 in the first 300 ms. Both axes
     * share the same values, so the view keeps its proportions.
     */
    public static Animator createPopAnimator(View starImage, long delay) {
        AnimatorSet popAnimator = new AnimatorSet();
        popAnimator.setStartDelay(delay);
        popAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet scaleXAnimate = new AnimatorSet();
        scaleXAnimate.playSequentially(
                ObjectAnimator.ofFloat(starImage, "scaleX", 0.0f, 1.6f).setDuration(300),
                ObjectAnimator.ofFloat(starImage, "scaleX", 1.6f, 0.8f).setDuration(180),
                ObjectAnimator.ofFloat(starImage, "scaleX", 0.8f, 1.3f).setDuration(120),
                ObjectAnimator.ofFloat(starImage, "scaleX", 1.3f, 1.0f).setDuration(120)
        );

        AnimatorSet scaleYAnimate = new AnimatorSet();
        scaleYAnimate.playSequentially(
                ObjectAnimator.ofFloat(starImage, "scaleY", 0.0f, 1.6f).setDuration(300),
                ObjectAnimator.ofFloat(starImage, "scaleY", 1.6f, 0.8f).setDuration(180),
                ObjectAnimator.ofFloat(starImage, "scaleY", 0.8f, 1.3f).setDuration(120),
                ObjectAnimator.ofFloat(starImage, "scaleY", 1.3f, 1.0f).setDuration(120)
        );

        popAnimator.playTogether(
                ObjectAnimator.ofFloat(starImage, "alpha", 0.0f, 1.0f).setDuration(300),
                scaleXAnimate,
                scaleYAnimate
        );

        return popAnimator;
    }
}
