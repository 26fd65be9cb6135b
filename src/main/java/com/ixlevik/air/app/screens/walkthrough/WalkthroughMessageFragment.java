/*
 * Shows a walkthrough message screen in which a message, base and logo images, two buttons and
 * twelve particle images animate in as one combined sequence. newInstance stores the message and a
 * sub-message flag as arguments. onCreateView inflates the layout once and reads them, then
 * initViews looks up the views, resets them, builds the shared animatorSet and, when a message
 * exists, fills in the texts and starts the set. resetViews ends any running animation before
 * putting the views back, and startEntry replays the same set. Start returns a result through the
 * hosting activity, and More opens sensor details.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixlevik.air.app.screens.sensors.SensorDetailsActivity;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class WalkthroughMessageFragment extends WalkthroughBaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused, so a recreated view hierarchy gets back the same views and
     * animators.
     */
    private View rootView;

    private View imgBase;
    private View imgUhoo;
    private View messageView;
    private View moreButton;
    private View startButton;

    /**
     * Particle images are popped in one by one through WelcomeFragment.createPopAnimator, then
     * drifted slowly.
     */
    private View imgGreen1;
    private View imgGreen2;
    private View imgGreen3;
    private View imgYellow1;
    private View imgYellow2;
    private View imgYellow3;
    private View imgBlack1;
    private View imgBlack2;
    private View imgBlack3;
    private View imgBlack4;
    private View imgWhite1;
    private View imgWhite2;

    private TextView titleText;

    /**
     * Stays null when no arguments were set, and then initViews neither fills the texts nor starts
     * the animation.
     */
    private String message;
    private boolean showSubMessage;

    /**
     * Built once in initViews, started by startEntry and ended by resetViews, so each replay
     * reuses the same animators.
     */
    private AnimatorSet animatorSet;

    /**
     * Rises from 100 dp below to a -5 dp overshoot in 280 ms, then settles in 100 ms, with a quick
     * 200 ms fade.
     */
    private Animator animateSlideUpBounce(View view, long delay) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setStartDelay(delay);
        entry.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet m1 = new AnimatorSet();
        m1.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, +100f), UiUtils.dpToPx(context, -5f)).setDuration(280),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, -5f),  UiUtils.dpToPx(context, 0f)).setDuration(100));

        entry.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200),
                m1
        );

        return entry;
    }

    /**
     * Has no delay of its own, because the enclosing drift set supplies it. Moves the view from
     * zero translation by x,y dp over 10 s: (-30, +100) ends 30 dp left and 100 dp down.
     */
    private Animator animateDrift(View view, int x, int y) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setInterpolator(new AccelerateDecelerateInterpolator());
        entry.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, x)).setDuration(WELCOME_PARTICLES_DRIFT_DURATION),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, 0), UiUtils.dpToPx(context, y)).setDuration(WELCOME_PARTICLES_DRIFT_DURATION)
        );
        return entry;
    }

    /**
     * Starts 50 dp low, rises for 240 ms, settles in 100 ms and fades in over 180 ms; it is used
     * for the Start button.
     */
    private Animator animateSlideUpSmall(View view, long delay) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
        entry.setStartDelay(delay);
        entry.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet m1 = new AnimatorSet();
        m1.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, +50f),  UiUtils.dpToPx(context, -5f)).setDuration(240),
                ObjectAnimator.ofFloat(view, "translationY", UiUtils.dpToPx(context, -5f),   UiUtils.dpToPx(context, 0f)).setDuration(100));

        entry.playTogether(
                ObjectAnimator.ofFloat(view, "alpha",         0f, 1f) .setDuration(180),
                m1
        );

        return entry;
    }

    /**
     * Every part is joined with playTogether, so the on-screen order comes only from each
     * animator's own delay. The message starts at 0, the base at 200 ms, the logo at 300, More at
     * 460 and Start at 640. Particles pop from 380 to 1200 ms, and the drift begins at 2500 ms.
     */
    private void buildAnimations() {
        Animator msgAnim = animateDropIn(messageView);
        Animator baseAnim = fadeIn(imgBase, 200);
        Animator uhooAnim = animateSlideIn(imgUhoo, 300);

        Animator moreAnim = animateSlideUpBounce(moreButton, 460);
        Animator startAnim = animateSlideUpSmall(startButton, 640);

        AnimatorSet welcomeAnim = new AnimatorSet();
        welcomeAnim.playTogether(
                WelcomeFragment.createPopAnimator(imgGreen1, 380),
                WelcomeFragment.createPopAnimator(imgYellow1, 480),
                WelcomeFragment.createPopAnimator(imgGreen2, 580),
                WelcomeFragment.createPopAnimator(imgBlack4, 680),

                WelcomeFragment.createPopAnimator(imgWhite2, 740),
                WelcomeFragment.createPopAnimator(imgWhite1, 820),
                WelcomeFragment.createPopAnimator(imgGreen3, 900),
                WelcomeFragment.createPopAnimator(imgBlack2, 980),

                WelcomeFragment.createPopAnimator(imgYellow2, 1040),
                WelcomeFragment.createPopAnimator(imgBlack3, 1100),
                WelcomeFragment.createPopAnimator(imgBlack1, 1160),

                WelcomeFragment.createPopAnimator(imgYellow3, 1200)
        );

        AnimatorSet welcomeDrift = new AnimatorSet();
        welcomeDrift.playTogether(
                animateDrift(imgGreen1, -30, +100),
                animateDrift(imgGreen2, -10, -40),
                animateDrift(imgGreen3, +15, -110),

                animateDrift(imgYellow1, -25, +110),
                animateDrift(imgYellow2, -45, -75),
                animateDrift(imgYellow3, -05, -55),

                animateDrift(imgBlack1, +10, +80),
                animateDrift(imgBlack2, +25, +110),
                animateDrift(imgBlack3, -35, -130),
                animateDrift(imgBlack4, +20, -125),

                animateDrift(imgWhite1, +15, +110),
                animateDrift(imgWhite2, +15, -60)
        );
        // Set on the drift set as a whole, so all twelve drifts start together 2.5 s in, after the
        // last pop at 1200 ms.
        welcomeDrift.setStartDelay(WELCOME_PARTICLES_DRIFT_DELAY);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                msgAnim,

                baseAnim,
                uhooAnim,

                moreAnim,
                startAnim,

                welcomeAnim,
                welcomeDrift
        );
    }

    /**
     * An empty message keeps the default string resource as the text, and showSubMessage picks
     * which buttons and texts appear.
     */
    public static WalkthroughMessageFragment newInstance(String message, boolean showSubMessage) {
        Bundle args = new Bundle();
        args.putSerializable("message", message);
        args.putBoolean("message_show_sub", showSubMessage);

        WalkthroughMessageFragment fragment = new WalkthroughMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments leave message null and showSubMessage false.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            this.message        = args.getString("message");
            this.showSubMessage = args.getBoolean("message_show_sub");
        }
    }

    /**
     * Needs rootView inflated first. resetViews runs before buildAnimations, so the views are
     * already in their start state and the null animatorSet skips the end call.
     */
    protected void initViews() {
        imgBase = rootView.findViewById(R.id.img_base);
        imgUhoo = rootView.findViewById(R.id.img_uhoo);
        titleText = rootView.findViewById(R.id.txt_title);
        messageView = rootView.findViewById(R.id.view_message);
        moreButton = rootView.findViewById(R.id.btn_more);
        startButton = rootView.findViewById(R.id.btn_start);

        imgGreen1    = rootView.findViewById(R.id.img_green1);
        imgGreen2    = rootView.findViewById(R.id.img_green2);
        imgGreen3    = rootView.findViewById(R.id.img_green3);
        imgYellow1   = rootView.findViewById(R.id.img_yellow1);
        imgYellow2   = rootView.findViewById(R.id.img_yellow2);
        imgYellow3   = rootView.findViewById(R.id.img_yellow3);
        imgBlack1    = rootView.findViewById(R.id.img_black1);
        imgBlack2    = rootView.findViewById(R.id.img_black2);
        imgBlack3    = rootView.findViewById(R.id.img_black3);
        imgBlack4    = rootView.findViewById(R.id.img_black4);
        imgWhite1    = rootView.findViewById(R.id.img_white1);
        imgWhite2    = rootView.findViewById(R.id.img_white2);

        resetViews();
        buildAnimations();

        TextView txtMessage = (TextView) rootView.findViewById(R.id.txt_message);
        if (message != null) {

            // The default text goes in first, and a non-empty message then replaces it and clears
            // the title.
            txtMessage.setText(getString(R.string.walkthrough_4_message_v2));
            if (!message.isEmpty()) {
                titleText.setText("");
                txtMessage.setText(message);
            }

            // With showSubMessage true, the message shows, More hides and Start reads ok. With
            // false, the message text hides, More shows and Start reads get_started.
            txtMessage.setVisibility(showSubMessage ? View.VISIBLE : View.GONE);

            moreButton.setVisibility(!showSubMessage ? View.VISIBLE : View.GONE);
            ((Button)startButton).setText(showSubMessage ? R.string.ok : R.string.get_started);

            startEntry();
        }

        moreButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    public void openSensorDetails() {
        Intent i = new Intent(getContext(), SensorDetailsActivity.class);
        // Request code 0 identifies this launch when the result comes back.
        startActivityForResult(i, 0);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.btn_start:
                // True when the host's class is WalkthroughActivity or a superclass of it. Any
                // other host is cast to WalkthroughNewDeviceFailedActivity.
                if (getActivity().getClass().isAssignableFrom(WalkthroughActivity.class)) {
                    ((WalkthroughActivity)getActivity()).returnResult();
                } else {
                    ((WalkthroughNewDeviceFailedActivity)getActivity()).returnResult();
                }
                break;

            case R.id.btn_more:
                openSensorDetails();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and initializes, and later calls return the cached view, so
        // arguments are read and animations built once. Inflation uses the activity's inflater
        // rather than the one passed in.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_walkthrough_4, container, false);
            readArguments(getArguments());
            initViews();
        }
        return rootView;
    }

    /**
     * Reuses animateRise's 60 dp three-step motion with no start delay, so the message moves from
     * time zero of the combined set.
     */
    @Override
    protected Animator animateDropIn(View view) {
        Context context = getContext();

        AnimatorSet entry = new AnimatorSet();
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

    @Override
    public void resetViews() {
        // Ending comes first because end jumps each animator to its final values, which would
        // otherwise overwrite the reset positions.
        if (animatorSet != null) {
            animatorSet.end();
        }

        // A null imgBase means the views have not been looked up yet, so nothing is reset.
        if (imgBase != null) {
            resetView(imgBase);

            // Each view starts transparent and shifted down by the given pixel count, and the
            // entry animators set their own dp-based start values when they run.
            placeView(imgUhoo, 0, 0, 35);
            placeView(messageView, 0, 0, 60);
            placeView(moreButton, 0, 0, 100);
            placeView(startButton, 0, 0, 50);

            // Particles are hidden with zero alpha and scale until their pop animators run.
            hideView(imgGreen1);
            hideView(imgGreen2);
            hideView(imgGreen3);
            hideView(imgYellow1);
            hideView(imgYellow2);
            hideView(imgYellow3);
            hideView(imgBlack1);
            hideView(imgBlack2);
            hideView(imgBlack3);
            hideView(imgBlack4);
            hideView(imgWhite1);
            hideView(imgWhite2);
        }
    }

    @Override
    public void startEntry() {
        // Does nothing until initViews has built the set; otherwise it replays the whole sequence,
        // including the 2.5 s drift delay.
        if (animatorSet != null) {
            animatorSet.start();
        }
    }
}
