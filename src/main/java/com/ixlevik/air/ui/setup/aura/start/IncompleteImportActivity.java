/*
 * Shows a message screen saying an earlier import was not completed, offering either to continue
 * importing or to go to the connection type choice. onCreate inflates the layout and stores the
 * binding, then setupToolbar and setupButtons configure it; both read the binding and throw if it
 * is unset, so they must run after that assignment. The main button closes this screen and opens
 * SelectBuildingActivity or DeviceDetailsActivity depending on the cached user's role. The
 * secondary button closes it and opens ConnectionTypeActivity, while the toolbar's home action
 * goes back.
 */
package com.ixlevik.air.ui.setup.aura.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.databinding.MessageDialogBinding;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.uhooair.biz.R;

import kotlin.jvm.internal.Intrinsics;

public final class IncompleteImportActivity extends BaseActivity {
    /**
     * Assigned once in onCreate; each helper re-reads it and throws
     * UninitializedPropertyAccessException when it is null.
     */
    private MessageDialogBinding binding;

    private final void setupToolbar() {
        MessageDialogBinding binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        View toolbarView = binding.toolbar;
        Intrinsics.checkExpressionValueIsNotNull(toolbarView, "binding.toolbar");
        // The toolbar binding field is a containing view, so the actual Toolbar is looked up
        // inside it by id before it becomes the support action bar.
        this.setSupportActionBar((Toolbar) toolbarView.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        // If getSupportActionBar gives null, Intrinsics.throwNpe throws a NullPointerException
        // here instead of continuing.
        if (actionBar == null) {
            Intrinsics.throwNpe();
        }

        // The title text is hidden so only the up indicator remains.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar = this.getSupportActionBar();
        if (actionBar == null) {
            Intrinsics.throwNpe();
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar = this.getSupportActionBar();
        if (actionBar == null) {
            Intrinsics.throwNpe();
        }
        // The home button is drawn with a close icon; pressing it reaches onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.menu_close);
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        toolbarView = binding.toolbar;
        Intrinsics.checkExpressionValueIsNotNull(toolbarView, "binding.toolbar");
        // The toolbar keeps its layout space but is not drawn. Home presses still arrive
        // through onOptionsItemSelected.
        toolbarView.setVisibility(View.INVISIBLE);
    }

    private final void setupButtons() {
        MessageDialogBinding binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        // The error image, title, message and both button labels are set from resources, so the
        // shared layout shows this particular message.
        binding.imgIcon.setImageResource(R.drawable.img_newdev_error);
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        TextView textView = binding.txtTitle;
        Intrinsics.checkExpressionValueIsNotNull(textView, "binding.txtTitle");
        textView.setText(this.getString(R.string.incomplete_import_detected));
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        textView = binding.txtMsg;
        Intrinsics.checkExpressionValueIsNotNull(textView, "binding.txtMsg");
        textView.setText(this.getString(R.string.incomplete_import_detected_desc));
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        Button button = binding.btnMain;
        Intrinsics.checkExpressionValueIsNotNull(button, "binding.btnMain");
        button.setText(this.getString(R.string.continue_importing));
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        button = binding.btnSecondary;
        Intrinsics.checkExpressionValueIsNotNull(button, "binding.btnSecondary");
        button.setText(this.getString(R.string.not_now));
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        button = binding.btnSecondary;
        Intrinsics.checkExpressionValueIsNotNull(button, "binding.btnSecondary");
        // The secondary button is made visible here so both choices are offered.
        button.setVisibility(View.VISIBLE);
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        binding.btnMain.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // finish only marks the activity to close; the rest of the handler still runs and
                // starts the next screen from this context.
                IncompleteImportActivity.this.finish();
                UhooApp app = IncompleteImportActivity.this.getUhooApp();
                Intrinsics.checkExpressionValueIsNotNull(app, "app");
                SessionStore cache = app.getSessionStore();
                Intrinsics.checkExpressionValueIsNotNull(cache, "app.cache");
                User user = cache.getUser();
                // A null cached user makes this check throw, so the handler needs a signed-in user
                // in the session store.
                Intrinsics.checkExpressionValueIsNotNull(user, "app.cache.currUser");
                // Role routing: USER and DEVICE_DATA both end at DeviceDetailsActivity, and any
                // other role goes to SelectBuildingActivity. Example: DEVICE_DATA passes this
                // first test but fails the second, so it falls through to the
                // DeviceDetailsActivity launch.
                if (user.getUserRole() != User.UserRole.USER) {
                    app = IncompleteImportActivity.this.getUhooApp();
                    Intrinsics.checkExpressionValueIsNotNull(app, "app");
                    cache = app.getSessionStore();
                    Intrinsics.checkExpressionValueIsNotNull(cache, "app.cache");
                    user = cache.getUser();
                    Intrinsics.checkExpressionValueIsNotNull(user, "app.cache.currUser");
                    if (user.getUserRole() != User.UserRole.DEVICE_DATA) {
                        Activity activity = IncompleteImportActivity.this;
                        Intent intent = new Intent(activity, SelectBuildingActivity.class);
                        activity.startActivity(intent);
                        // Returning here skips the DeviceDetailsActivity launch below.
                        return;
                    }
                }

                Activity activity = IncompleteImportActivity.this;
                Intent intent = new Intent(activity, DeviceDetailsActivity.class);
                activity.startActivity(intent);
            }
        }));
        binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        binding.btnSecondary.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Declining closes this screen and sends the user to the connection type choice.
                IncompleteImportActivity.this.finish();
                Activity activity = IncompleteImportActivity.this;
                Intent intent = new Intent(activity, ConnectionTypeActivity.class);
                activity.startActivity(intent);
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewDataBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_setup_error_base);
        Intrinsics.checkExpressionValueIsNotNull(dataBinding, "DataBindingUtil.setConte\u2026ctivity_setup_error_base)");
        this.binding = (MessageDialogBinding) dataBinding;
        // Toolbar setup runs first so the action bar exists; both calls need binding to be
        // assigned already.
        this.setupToolbar();
        this.setupButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Only the home item is handled here; every other menu item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
