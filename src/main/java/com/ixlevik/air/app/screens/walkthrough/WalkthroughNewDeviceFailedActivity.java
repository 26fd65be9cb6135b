/*
 * Reuses the walkthrough layout to show a single message page, built from the message text and
 * sub-message flag in the start intent, with the dots hidden. No page-change listener is
 * registered, so this activity never resets or starts the page. returnResult finishes with
 * RESULT_OK and passes the extra_mac value back as extra_updated_device_mac.
 */
package com.ixlevik.air.app.screens.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.devices.adapters.FragmentListPagerAdapter;
import com.uhooair.biz.R;

public class WalkthroughNewDeviceFailedActivity extends BaseActivity {
    private ToggleSwipeViewPager pager;
    private FragmentListPagerAdapter adapter;
    private ViewGroup dotsContainer;

    private String message;
    private boolean showSubMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        message = getIntent().getStringExtra("extra_message");
        // The sub-message is off when the extra is absent.
        showSubMessage = getIntent().getBooleanExtra("extra_message_sub", false);

        makeStatusBarTransparent();
        initPager();
    }

    private void initPager() {
        dotsContainer = findViewById(R.id.view_pager_dots);

        pager = findViewById(R.id.pager_walkthrough);
        adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        adapter.addFragment(WalkthroughMessageFragment.newInstance(message, showSubMessage));

        adapter.notifyDataSetChanged();

        dotsContainer.setVisibility(View.GONE);
    }

    public void returnResult() {
        Intent data = new Intent();
        data.putExtra("extra_updated_device_mac", getIntent().getStringExtra("extra_mac"));
        setResult(RESULT_OK, data);
        finish();
    }
}
