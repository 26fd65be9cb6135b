package com.ixlevik.air.app.screens.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

/**
 * Base of the modal screens: a card over a dimmed backdrop with a close button, the title the
 * caller sends as "extra_title", a check action and a loading view. Subclasses inflate their
 * views into contentView from setupContent.
 */
public class BaseModalActivity extends BaseActivity {
    protected ViewGroup contentView;
    protected View loadingView;

    private boolean cancelable = true;
    private boolean snackbarEnabled = true;

    /**
     * While false, neither back, the close button nor a tap outside the card closes the modal.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * While false, the snackbars are not shown.
     */
    public void setSnackbarEnabled(boolean enabled) {
        snackbarEnabled = enabled;
    }

    protected void dismissIfCancelable() {
        if (cancelable) {
            finish();
        }
    }

    /**
     * The check action. Pickers set their result here.
     */
    protected void confirmAndClose() {
        finish();
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
        ((TextView) toolbar.findViewById(R.id.txt_toolbar_title)).setText(getIntent().getStringExtra("extra_title"));
    }

    protected void setupContent() {
        contentView = (ViewGroup) findViewById(R.id.view_contents);
        loadingView = findViewById(R.id.load_main);
    }

    @Override
    public void showSnackbar(int code, View anchor, NetworkStateLiveData.TimeoutListener listener) {
        if (snackbarEnabled) {
            super.showSnackbar(code, anchor, listener);
        }
    }

    @Override
    public void showSnackbarAlways(int code, View anchor, NetworkStateLiveData.TimeoutListener listener) {
        if (snackbarEnabled) {
            super.showSnackbarAlways(code, anchor, listener);
        }
    }

    @Override
    public void showSnackbarWithCallback(int code, View anchor, NetworkStateLiveData.NoInternetListener listener) {
        if (snackbarEnabled) {
            super.showSnackbarWithCallback(code, anchor, listener);
        }
    }

    @Override
    public void onBackPressed() {
        dismissIfCancelable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_check) {
            confirmAndClose();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            dismissIfCancelable();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_modal);
        // A tap on the backdrop, outside the card, closes the modal.
        findViewById(R.id.view_main).setOnClickListener(v -> dismissIfCancelable());
        setupToolbar();
        setupContent();
    }
}
