/*
 * Account menu that opens the edit-profile, change-email and change-password screens for a result
 * and reacts to how each one ends. Each button starts its screen with its own request code (102,
 * 1001, 0), and onActivityResult maps those codes back. A successful profile edit is passed up as
 * RESULT_OK. A successful email change leads to the login screen under code 1002, and if that
 * login screen returns without RESULT_OK, this screen ends through finishWithResult. The session
 * manager is reset on creation, and its requests for this listener are cancelled on destroy.
 */
package com.ixlevik.air.app.screens.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.AuthSessionManager;
import com.uhooair.biz.R;

/**
 * Account screen with entries to edit the profile, change the email address
 * and change the password.
 */
public class UserAccountActivity extends BaseActivity implements
        ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener,
        View.OnClickListener {

    private UhooApp app;
    /**
     * Session manager taken from the app's data component; onDestroy cancels the requests
     * registered with this activity as listener.
     */
    private AuthSessionManager presenter;

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.my_account);
    }

    /**
     * Reads the label's text from the layout and writes it back upper-cased into the same view.
     */
    private void setupViews() {
        ((TextView)findViewById(R.id.lbl_profile))
            .setText(String.valueOf(((TextView)findViewById(R.id.lbl_profile)).getText()).toUpperCase());
        findViewById(R.id.btn_edit_profile).setOnClickListener(this);
        findViewById(R.id.btn_change_email).setOnClickListener(this);
        findViewById(R.id.btn_change_password).setOnClickListener(this);
    }

    /**
     * Opens login with the change-email and logout extras; code 1002 lets onActivityResult finish
     * this screen when login does not return RESULT_OK.
     */
    private void openLogin() {
        Intent intent = new Intent(UserAccountActivity.this, UserLoginActivity.class);
        intent.putExtra("extra_change_email", true);
        intent.putExtra("extra_logout", true);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        refresh();
    }

    @Override
    public void onResponseError(int type, boolean authenticated, int statusCode, String error) {
        // Maps the request type to an endpoint by ordinal; a type outside the enum's range makes
        // values()[type] throw ArrayIndexOutOfBoundsException.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];

        switch (endpoint) {

        }


    }

    @Override
    public void onTokenUnauthorized(int requestType) {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful profile edit only marks this screen's result as OK; the screen stays open
        // so the user remains on the account menu.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // A confirmed email change requires signing in again, so the login screen follows.
            openLogin();
        } else if (requestCode == 1002 && resultCode != RESULT_OK) {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_profile:
                startActivityForResult(new Intent(getApplicationContext(), UserEditActivity.class), 102);
                break;
            case R.id.btn_change_email:
                startActivityForResult(new Intent(getApplicationContext(), UserChangeEmailActivity.class), 1001);
                break;
            case R.id.btn_change_password:
                // Code 0 matches no branch in onActivityResult, so the password screen's result is
                // ignored here.
                startActivityForResult(new Intent(getApplicationContext(), UserChangePasswordActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        setContentView(R.layout.activity_user_account);

        app = getUhooApp();
        presenter = app.getDataComponent();
        // Reset runs before the views are built, so the manager is reset each time this screen is
        // created.
        presenter.reset();

        setupToolbar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.cancelRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dismissSnackbar();

        refresh();
    }

    @Override
    public void onSnackbarDismissed(int event) {
        refresh();
    }

    private void refresh() {

    }
}
