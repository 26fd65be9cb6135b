/*
 * Shows the Aura devices whose setup ended in one of two error statuses, and lets the user read a
 * per-device hint, contact support, or continue. onCreate reads the required target Wi-Fi name and
 * password extras. populateErrorList then filters the session store's Aura device cache into
 * errorDevices and hands that list to ImportDeviceAdapter, with this activity as the fix listener.
 * Tapping a row's fix button opens a bottom sheet whose message comes from getFixButtonText. The
 * support and continue buttons both finish this screen before starting the next one.
 */
package com.ixlevik.air.ui.setup.aura.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;

import app.netconfig.model.DeviceType;

import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.databinding.BaseImportingErrorBinding;
import com.ixlevik.air.ui.dialog.MessageBottomSheetDialog;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

public final class SetupErrorActivity extends BaseActivity implements ImportDeviceAdapter.OnDeviceClickListener {
    /**
     * Both keys are read in onCreate. If either extra is absent, requireNonNull throws and the
     * activity fails to start.
     */
    private static final String EXTRA_TARGET_WIFI = "extra_target_wifi";
    private static final String EXTRA_TARGET_WIFI_PW = "extra_target_wifi_pw";

    private BaseImportingErrorBinding binding;

    /**
     * Adapter listing the devices that failed setup
     */
    private ImportDeviceAdapter adapter;

    /**
     * Filled once by populateErrorList and shared with the adapter by reference.
     */
    private final List<AuraDevice> errorDevices = new ArrayList<>();
    private String targetWifi = "";
    private String targetWifiPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_import_error);
        targetWifi = Objects.requireNonNull(getIntent().getStringExtra(EXTRA_TARGET_WIFI));
        targetWifiPassword = Objects.requireNonNull(getIntent().getStringExtra(EXTRA_TARGET_WIFI_PW));
        populateErrorList();
    }

    @Override
    public void onFixClick(AuraDevice device) {
        String fixText = getFixButtonText(device);
        String okLabel = getString(R.string.okay_label);
        // only title, message, button label and action are given, the remaining fields keep their defaults
        MessageBottomSheetDialog.BottomSheetModel bottomSheetConfig = new MessageBottomSheetDialog.BottomSheetModel(
                null, fixText, okLabel, () -> Unit.INSTANCE, "", () -> Unit.INSTANCE, "", () -> Unit.INSTANCE);
        // The dialog is shown under the companion's TAG so the fragment manager can locate it.
        MessageBottomSheetDialog.Companion dialogFactory = MessageBottomSheetDialog.Companion;
        dialogFactory.newInstance(bottomSheetConfig)
                .show(getSupportFragmentManager(), dialogFactory.getTAG());
    }

    private String getFixButtonText(AuraDevice auraDevice) {
        // Wi-Fi unavailable is checked first and wins whatever the config result error is.
        // Otherwise the config error picks the hint, and any unlisted error falls back to the
        // generic text.
        if (auraDevice.getSetupStatus() == AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE) {
            return getString(R.string.aura_error_wifi_unavailable_fix_btn);
        }
        switch (auraDevice.getConfigResultError()) {
            case UHOO_INVALID:
                return getString(R.string.aura_error_invalid_device_version_fix_btn);
            case WRONG_WIFI_PASSWORD:
                return getString(R.string.aura_error_wrong_wifi_pw);
            case WIFI_OUT_OF_REACH:
                return getString(R.string.aura_error_out_of_reach_fix_btn);
            case RESTART_WIFI_ROUTER:
                return getString(R.string.aura_error_restart_wifi_router_fix_btn);
            default:
                return getString(R.string.aura_error_others_fix_btn);
        }
    }

    /**
     * Load the error list from the session store's selected Aura device list
     */
    private void populateErrorList() {
        // Only the two error statuses are kept, in cache order. Devices with any other status are
        // skipped.
        for (AuraDevice device : getUhooApp().getSessionStore().getAuraDevicesCache()) {
            if (device.getSetupStatus() == AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE
                    || device.getSetupStatus() == AuraDevice.SetupStatus.WITH_ERROR_FROM_CONFIG) {
                errorDevices.add(device);
            }
        }
        adapter = new ImportDeviceAdapter(this, errorDevices, this);
        binding.importErrorRecyclerView.setAdapter(adapter);
        binding.continueBtn.setText(getString(R.string.continue_));
        binding.importingErrorNoteTv.setText(getString(R.string.error_note_continue));
        // The plural heading is used only when more than one device failed; zero or one device
        // gets the singular string.
        binding.importingErrorTv.setText(getString(
                errorDevices.size() > 1 ? R.string.importing_errors : R.string.importing_error
        ));

        binding.contactSupportBtn.setOnClickListener(view -> {
            // Two parallel lists are filled in the same order, so the nth entry in each joined
            // string describes the same device.
            List<String> errorDeviceMac = new ArrayList<>();
            List<String> errorType = new ArrayList<>();
            for (AuraDevice auraDevice : errorDevices) {
                String macAddress = auraDevice.getMacAddress();
                // Uses the same formatting as the adapter: the MAC upper-cased, or a dash when
                // absent.
                errorDeviceMac.add(macAddress != null ? macAddress.toUpperCase(Locale.getDefault()) : "-");

                if (auraDevice.getSetupStatus() == AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE) {
                    // Error types are sent as ErrorType ordinals in string form, so the receiving
                    // side depends on that enum's declaration order.
                    errorType.add(String.valueOf(ContactSupportActivity.ErrorType.WIFI_NOT_AVAILABLE.ordinal()));
                } else {
                    switch (auraDevice.getConfigResultError()) {
                        case UHOO_INVALID:
                            errorType.add(String.valueOf(ContactSupportActivity.ErrorType.INVALID_DEVICE_VERSION.ordinal()));
                            break;
                        case RESTART_WIFI_ROUTER:
                            errorType.add(String.valueOf(ContactSupportActivity.ErrorType.CANT_ACQUIRE_IP.ordinal()));
                            break;
                        case WIFI_OUT_OF_REACH:
                            errorType.add(String.valueOf(ContactSupportActivity.ErrorType.WIFI_OUT_OF_REACH.ordinal()));
                            break;
                        default:
                            errorType.add(String.valueOf(ContactSupportActivity.ErrorType.OTHER_ERRORS.ordinal()));
                            break;
                    }
                }
            }

            // Example: a device with MAC aa:01 and config error WRONG_WIFI_PASSWORD, followed by a
            // device with no MAC and Wi-Fi unavailable. This gives "AA:01, -" and, joined the same
            // way, the OTHER_ERRORS and WIFI_NOT_AVAILABLE ordinals. WRONG_WIFI_PASSWORD has no
            // case of its own above and maps to OTHER_ERRORS.
            String errorMacAddress = TextUtils.join(", ", errorDeviceMac);
            String errorMultiple = TextUtils.join(", ", errorType);

            // finish only schedules this activity's destruction, so the startActivity below still
            // runs and this screen is not left on the back stack.
            finish();
            Intent intent = new Intent(SetupErrorActivity.this, ContactSupportActivity.class);
            intent.putExtra("extra_target_wifi", targetWifi);
            intent.putExtra("extra_target_wifi_pass", targetWifiPassword);
            intent.putExtra("extra_mac_address", errorMacAddress);
            // The single type marks an Aura setup failure; the per-device detail travels in the
            // multiple-type extra.
            intent.putExtra("extra_error_type", ContactSupportActivity.ErrorType.AURA_SETUP_ERROR);
            intent.putExtra("extra_error_type_multiple", errorMultiple);
            intent.putExtra("extra_device_type", DeviceType.AURA);
            startActivity(intent);
        });

        binding.continueBtn.setOnClickListener(view -> {
            finish();
            // Compares the button's current text with the exit label. On a match, the session's
            // Aura device cache is cleared and nothing is started. Otherwise, USER and DEVICE_DATA
            // roles go to DeviceDetailsActivity and every other role goes to
            // SelectBuildingActivity.
            if (Objects.equals(binding.continueBtn.getText(), getString(R.string.exit_lbl))) {
                getUhooApp().getSessionStore().getAuraDevicesCache().clear();
            } else if (getUhooApp().getSessionStore().getUser().getUserRole() == User.UserRole.USER
                    || getUhooApp().getSessionStore().getUser().getUserRole() == User.UserRole.DEVICE_DATA) {
                startActivity(new Intent(SetupErrorActivity.this, DeviceDetailsActivity.class));
            } else {
                startActivity(new Intent(SetupErrorActivity.this, SelectBuildingActivity.class));
            }
        });
    }
}
