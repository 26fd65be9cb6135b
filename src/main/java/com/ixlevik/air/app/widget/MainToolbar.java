/*
 * Keeps the toolbar's title view visually centred across the full toolbar width by padding
 * whichever side of it has less room. Both constructors register the toolbar as a global layout
 * listener, and after each layout pass with a positive width it re-runs alignTitle. The title and
 * subtitle text views are looked up lazily on first use.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.uhooair.biz.R;

public class MainToolbar extends Toolbar implements ViewTreeObserver.OnGlobalLayoutListener {
    private View titleView;
    private TextView titleText;
    private TextView subtitleText;
    private int lastTitleWidth;

    public MainToolbar(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        registerLayoutListener();
    }

    private void registerLayoutListener(){
        MainToolbar.this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public MainToolbar(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerLayoutListener();
    }

    /**
     * Balances the gaps between the title view and the toolbar's two edges. For example, with a
     * measured width of 400 and the title from 60 to 300, the right gap is 100, so a left padding
     * of 40 is applied. The stored width skips the work on later layout passes until the title's
     * width changes, which keeps the padding from being reapplied on every pass.
     */
    public void alignTitle() {
        if (titleView == null)
            titleView = findViewById(R.id.view_appbar_title);
        if (titleView.getWidth() != lastTitleWidth) {
            lastTitleWidth = titleView.getWidth();
            int right = getMeasuredWidth() - titleView.getRight();
            if (titleView.getLeft() < right) {
                titleView.setPadding(right - titleView.getLeft(), 0, 0, 0);
            } else {
                titleView.setPadding(0, 0, titleView.getLeft() - right, 0);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (MainToolbar.this.getWidth() > 0){
            alignTitle();
        }
    }

    /**
     * A null or empty subtitle hides the view with GONE, so it takes no space. Any other value
     * shows it with that text.
     */
    public void setMainSubTitle(String subtitle) {
        if (subtitleText == null) {
            subtitleText = findViewById(R.id.txt_appbar_subtitle);
        }
        if (subtitle == null || subtitle.isEmpty()) {
            subtitleText.setVisibility(GONE);
        } else {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(subtitle);
        }
    }

    public void setMainTitle(String title) {
        if (titleText == null) {
            titleText = findViewById(R.id.txt_appbar_title);
        }

        titleText.setText(title);
    }
}
