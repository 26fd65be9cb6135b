/*
 * Shows the onboarding pages in a swipeable pager with a row of indicator dots, and returns the
 * device serial it was started with. initPager fills the adapter with four pages and one dot per
 * page. Every page change passes through onPageSelected to updateDots, which resets all pages,
 * highlights the current dot and starts that page's entry animation.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.devices.adapters.FragmentListPagerAdapter;
import com.uhooair.biz.R;

public class WalkthroughActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ToggleSwipeViewPager pager;
    private FragmentListPagerAdapter adapter;
    private ViewGroup dotsContainer;
    /**
     * Index of the page on screen; it starts at 0, so the first updateDots highlights the first
     * dot.
     */
    private int currentPage;

    private String deviceSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        deviceSerial = getIntent().getStringExtra("extra_updated_device_serial");

        makeStatusBarTransparent();
        initPager();
    }

    private void initPager() {
        dotsContainer = findViewById(R.id.view_pager_dots);

        pager = findViewById(R.id.pager_walkthrough);
        adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        adapter.addFragment(new WelcomeFragment());
        adapter.addFragment(new DashCloudFragment());
        adapter.addFragment(new ConnectFragment());
        // The last page gets no custom message and no sub-message.
        adapter.addFragment(WalkthroughMessageFragment.newInstance(null, false));

        adapter.notifyDataSetChanged();

        dotsContainer.removeAllViews();

        int dotColor = ContextCompat.getColor(getApplicationContext(), R.color.walkthroughPagerDot);

        LayoutInflater inflater = getLayoutInflater();
        // One dot per adapter page; updateDots relies on dot i matching page i.
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = inflater.inflate(R.layout.item_base_pager_dot, null);
            ((ImageView) dot.findViewById(R.id.img_dot)).setColorFilter(dotColor);
            dotsContainer.addView(dot);
        }

        updateDots();
    }

    private void updateDots() {
        if (adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every page is reset, not only the one just left, so returning to any page
                // replays its entry from the start; the cast requires every page to extend
                // WalkthroughBaseFragment.
                dotsContainer.getChildAt(i).setAlpha(0.25f);
                ((WalkthroughBaseFragment) adapter.getItem(i)).resetViews();
            }

            dotsContainer.getChildAt(currentPage).setAlpha(1.0f);
            ((WalkthroughBaseFragment) adapter.getItem(currentPage)).startEntry();

            // the dots are hidden on the last page
            dotsContainer.setVisibility(currentPage == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns the serial from the start intent under the same extra key with RESULT_OK, then
     * closes.
     */
    public void returnResult() {
        Intent data = new Intent();
        data.putExtra("extra_updated_device_serial", deviceSerial);
        setResult(RESULT_OK, data);
        finish();
    }
}
