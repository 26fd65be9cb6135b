/*
 * Lets the user reconnect an existing device either on the same Wi-Fi or on a new one. onCreate
 * closes the screen unless the device name and Wi-Fi extras are present. Choosing new Wi-Fi checks
 * the signed-in user's role: a USER whose role type is CLIENT or COMPANY sees a bottom sheet with
 * a setup-disabled message, and anyone else goes to the reset screen with the retry flag. Choosing
 * the same Wi-Fi behaves like pressing back.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.ui.dialog.MessageBottomSheetDialog;
import com.uhooair.biz.R;

public class NewDeviceReconnectActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    /**
     * Required with deviceWifi; onCreate closes the screen if either is missing.
     */
    private String deviceName;
    private String deviceWifi;
    /**
     * Read from the intent but not required.
     */
    private String deviceMac;

    private void openResetScreen() {
        // The retry flag tells the reset screen this is a repeat attempt; the device extras are
        // not forwarded.
        Intent retry = new Intent(getApplicationContext(), DeviceResetActivity.class);
        retry.putExtra("extra_retry", true);
        finishWithResult(retry);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.view_newdevice_reconnect, contentContainer);

        findViewById(R.id.btn_setup_same_wifi).setOnClickListener(this);
        findViewById(R.id.btn_setup_new_wifi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setup_new_wifi:
                User.UserRole userRole = getUhooApp().getSessionStore().getUser().getUserRole();
                User.UserRoleType userRoleType = getUhooApp().getSessionStore().getUser().getUserRoleType();
                // USER with CLIENT gets the sheet; USER with another role type, or any other role,
                // goes to reset.
                if (userRole == User.UserRole.USER && (userRoleType == User.UserRoleType.CLIENT || userRoleType == User.UserRoleType.COMPANY)) {
                    // The message and an okay label are filled in; the first argument is null, the
                    // other two labels are empty and the actions are the NewDeviceNoop instances.
                    MessageBottomSheetDialog bottomSheetDialogFragment =
                        MessageBottomSheetDialog.newInstance(
                            new MessageBottomSheetDialog.BottomSheetModel(
                                null,
                                getString(R.string.device_setup_disabled_error),
                                getString(R.string.okay_label),
                                NewDeviceNoopActionOne.INSTANCE,
                                "",
                                NewDeviceNoopActionThree.INSTANCE, "",
                                NewDeviceNoopActionTwo.INSTANCE
                            )
                        );
                    bottomSheetDialogFragment
                        .show(getSupportFragmentManager(), MessageBottomSheetDialog.Companion.getTAG());
                } else {
                    openResetScreen();
                }
                break;
            case R.id.btn_setup_same_wifi:
                // Delegates to the back handling, so the same-Wi-Fi path leaves exactly as the
                // back key would.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceName = getIntent().getStringExtra("extra_device_name");
        deviceWifi = getIntent().getStringExtra("extra_device_wifi");
        deviceMac = getIntent().getStringExtra("extra_device_mac");
        if (deviceName == null || deviceWifi == null) {
            finish();
        }
    }

}
