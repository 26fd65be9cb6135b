/*
 * Explains a failed configuration attempt and offers the next step. onCreate reads the Wi-Fi
 * details and the ConfigResult from the intent. A missing target SSID or result finishes the
 * screen, an invalid-device result goes to the device-connect-failed screen, and any other result
 * reaches showResult. showResult fills the title and description from result-specific strings,
 * logs an analytics event and decides whether contact support is shown. The main button starts the
 * reset flow when the result requires a reset, or else goes back to the device Wi-Fi connect step.
 * Contact support forwards all the collected values plus the chosen error type.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;

import com.flurry.android.FlurryAgent;
import com.ixlevik.air.app.core.AnalyticsParams;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.Map;

public class NewDeviceConfigFailedActivity extends NewDeviceBaseActivity
    implements View.OnClickListener {

    /**
     * This tags the reset screen's launch so onActivityResult can tell its reply apart from any
     * other.
     */
    private final int resetRequestCode = 2312;

    private String targetWifi;
    private String targetWifiPass;
    private String uhooWifi;
    private String pairRegion;
    private String macAddress;

    private ConfigResult configResult;
    /**
     * This default stays in place when updateErrorState hits its default branch, but the contact
     * button is hidden in that case.
     */
    private ContactSupportActivity.ErrorType errorType = ContactSupportActivity.ErrorType.WIFI_OUT_OF_REACH;
    private Button contactSupportButton;
    private LayoutInflater inflater;

    /**
     * The analytics user id is set to the stored username on each call. The error parameters are
     * keyed by the title's resource entry name, which is the resource identifier rather than the
     * translated text, so events stay comparable across languages.
     */
    private Map<String, String> buildAnalyticsParams(int titleResId) {
        FlurryAgent.setUserId(PushPrefs.getUsername(getApplicationContext()));
        Map<String, String> params = AnalyticsParams.buildErrorParams(getApplicationContext(),
            getResources().getResourceEntryName(titleResId));
        params.put("uHooAP", uhooWifi);
        params.put("targetWifi", targetWifi);
        return params;
    }

    /**
     * Goes back to the device connect step with only the target SSID and region; the password is
     * not passed on, so it has to be entered again.
     */
    private void openUhooWifiConnect() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
        intent.putExtra("extra_target_wifi", targetWifi);
        intent.putExtra("extra_pair_region", pairRegion);
        finishWithRestart(intent);
    }

    /**
     * The current device SSID is passed as the invalid one, with a fixed version label marking
     * where the failure came from.
     */
    private void openUhooWifiConnectFailed() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectFailedActivity.class);
        intent.putExtra("extra_target_wifi", targetWifi);
        intent.putExtra("extra_pair_region", pairRegion);
        intent.putExtra("extra_invalid_uhoo", uhooWifi);
        intent.putExtra("extra_is_invalid_uhoo", true);
        intent.putExtra("extra_uhoo_version", "config fail");
        finishWithResult(intent);
    }

    /**
     * This matches on declaration order, not on constants, so reordering the ConfigResult enum
     * changes which results show contact support. Only ordinals 3, 8, 9 and 10 show the button.
     */
    private void updateErrorState(ConfigResult configResult) {
        // cases are ConfigResult ordinals
        switch (configResult.ordinal()) {
            case 3:
                errorType = ContactSupportActivity.ErrorType.TURN_ON_LOCAL_NETWORK;
                contactSupportButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                errorType = ContactSupportActivity.ErrorType.WRONG_WIFI_PW;
                contactSupportButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                errorType = ContactSupportActivity.ErrorType.WIFI_OUT_OF_REACH;
                contactSupportButton.setVisibility(View.VISIBLE);
                break;
            case 10:
                errorType = ContactSupportActivity.ErrorType.CANT_ACQUIRE_IP;
                contactSupportButton.setVisibility(View.VISIBLE);
                break;
            default:
                // Every other result hides the contact button and keeps the current errorType.
                contactSupportButton.setVisibility(View.GONE);
                break;
        }
    }

    private void showResult() {
        // The label changes only when no reset is needed; onClick checks the same mustReset, so
        // the label and the action always agree.
        if (!configResult.mustReset()) {
            ((Button) findViewById(R.id.btn_reset)).setText(R.string.try_again);
        }

        // getResultTitle below also logs an analytics event, so each creation of this screen logs
        // the result once.
        String targetWifiColored = UiUtils.colorText(targetWifi, ContextCompat.getColor(getApplicationContext(), R.color.textWifi));
        // Newlines are turned into <br/> before fromHtml, because HTML rendering would otherwise
        // fold them into spaces.
        String targetWifiPasswordColored = UiUtils.colorText(targetWifiPass, ContextCompat.getColor(getApplicationContext(), R.color.sensorRed));
        ((TextView) findViewById(R.id.txt_title)).setText(UiUtils.fromHtml(getResultTitle(configResult, targetWifiColored)));
        ((TextView) findViewById(R.id.txt_description)).setText(UiUtils.fromHtml(getResultMessage(configResult,
            targetWifiColored, targetWifiPasswordColored).replace("\n", "<br/>")));

        ViewGroup recommendationsView = (ViewGroup) findViewById(R.id.view_list);
        // contactSupportButton must already be set by inflateContent, or this throws
        // NullPointerException.
        updateErrorState(configResult);
        recommendationsView.setVisibility(View.GONE);

        // Same fit rule as the icon shrink elsewhere: scroll 1000, icon 300, content 800 and
        // minimum 150 shrink the icon to 200; content 900 stops at the 150 minimum.
        findViewById(R.id.scroll_contents).getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // shrink the icon (not below its minimum) so the contents fit the scroll view
                    try {
                        int scrollViewHeight = findViewById(R.id.scroll_contents).getHeight();
                        int imageHeight = findViewById(R.id.img_icon).getHeight();
                        final int imageMin = findViewById(R.id.img_icon).getMinimumHeight();
                        int contentHeight = findViewById(R.id.view_newdev_contents).getHeight();
                        if (imageHeight + contentHeight > scrollViewHeight && imageHeight > imageMin) {
                            int possibleImageHeight = scrollViewHeight - contentHeight;
                            if (possibleImageHeight < imageMin) {
                                possibleImageHeight = imageMin;
                            }
                            findViewById(R.id.img_icon).getLayoutParams().height = possibleImageHeight;
                            findViewById(R.id.img_icon).requestLayout();
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme),
            R.layout.view_newdevice_config_failed, contentContainer);
        inflater = getLayoutInflater();
        findViewById(R.id.btn_reset).setOnClickListener(this);
        contactSupportButton = (Button) findViewById(R.id.btn_contact_support);
        contactSupportButton.setOnClickListener(this);
        // The button starts hidden, and updateErrorState shows it only for the results it selects.
        contactSupportButton.setVisibility(View.GONE);
    }

    /**
     * FAILED_CONFIG and CONNECTION_ERROR share one message, as do UNKNOWN_ERROR and
     * INTERRUPTED_CONFIG. The two Wi-Fi results append the entered password, bold and in quotes,
     * after blank lines so the user can spot a typo. Any unlisted result gives an empty message.
     */
    public String getResultMessage(ConfigResult configResult, String targetWifiColored, String targetWifiPasswordColored) {
        switch (configResult) {
            case SUCCESS:
                return getString(R.string.msg_prov_success);
            case UHOO_NOT_CONNECTED:
                return getString(R.string.newdev_config_result_uhoo_not_connected_msg);
            case UHOO_OUT_OF_REACH:
                return getString(R.string.newdev_config_result_uhoo_out_of_reach_msg);
            case FAILED_CONFIG:
            case CONNECTION_ERROR:
                return getString(R.string.newdev_config_result_failed_config_msg, "support@company.example");
            case UNKNOWN_ERROR:
            case INTERRUPTED_CONFIG:
                return getString(R.string.newdev_config_result_unknown_error_msg_v2, "support@company.example");
            case WRONG_WIFI_PASSWORD:
                return getString(R.string.newdev_config_result_wrong_wifi_password_msg_v2, targetWifiColored)
                    + "\n\n" + getString(R.string.entered_wifi_password) + "\n\n" + "\"<b>" + targetWifiPasswordColored + "</b>\"";
            case WIFI_OUT_OF_REACH:
                return getString(R.string.newdev_config_result_wifi_out_of_reach_msg_v2, targetWifiColored)
                    + "\n\n" + getString(R.string.entered_wifi_password) + "\n\n" + "\"<b>" + targetWifiPasswordColored + "</b>\"";
            case RESTART_WIFI_ROUTER:
                return getString(R.string.newdev_config_result_restart_wifi_router_msg_v2);
            case CONFIG_TIMEOUT:
                return getString(R.string.newdev_config_result_config_timeout_msg, "support@company.example");
            case EMPTY_SSID:
                return getString(R.string.msg_prov_empty_ssid);
            default:
                return "";
        }
    }

    /**
     * Each result except EMPTY_SSID and the default logs its own event before returning the title.
     * CONNECTION_ERROR reuses the FAILED_CONFIG title under a separate event name, and only
     * WIFI_OUT_OF_REACH puts the coloured SSID into the title.
     */
    public String getResultTitle(ConfigResult configResult, String targetWifiColored) {
        switch (configResult) {
            case SUCCESS:
                FlurryAgent.logEvent("Setup Success",
                    buildAnalyticsParams(R.string.title_prov_success));
                return getString(R.string.title_prov_success);
            case UHOO_NOT_CONNECTED:
                FlurryAgent.logEvent("Setup Config uHoo Not Connected",
                    buildAnalyticsParams(R.string.newdev_config_result_uhoo_not_connected));
                return getString(R.string.newdev_config_result_uhoo_not_connected);
            case UHOO_OUT_OF_REACH:
                FlurryAgent.logEvent("Setup Config uHoo Out Of Reach",
                    buildAnalyticsParams(R.string.newdev_config_result_uhoo_out_of_reach));
                return getString(R.string.newdev_config_result_uhoo_out_of_reach);
            case FAILED_CONFIG:
                FlurryAgent.logEvent("Setup Config Failed",
                    buildAnalyticsParams(R.string.newdev_config_result_failed_config_v2));
                return getString(R.string.newdev_config_result_failed_config_v2);
            case CONNECTION_ERROR:
                FlurryAgent.logEvent("Setup Config Connection Error",
                    buildAnalyticsParams(R.string.newdev_config_result_failed_config_v2));
                return getString(R.string.newdev_config_result_failed_config_v2);
            case UNKNOWN_ERROR:
                FlurryAgent.logEvent("Setup Config Unknown Error",
                    buildAnalyticsParams(R.string.newdev_config_result_unknown_error));
                return getString(R.string.newdev_config_result_unknown_error);
            case INTERRUPTED_CONFIG:
                FlurryAgent.logEvent("Setup Config Interrupted",
                    buildAnalyticsParams(R.string.newdev_config_result_interrupted_config));
                return getString(R.string.newdev_config_result_interrupted_config);
            case WRONG_WIFI_PASSWORD:
                FlurryAgent.logEvent("Setup Config Wrong WiFi Password",
                    buildAnalyticsParams(R.string.newdev_config_result_wrong_wifi_password));
                return getString(R.string.newdev_config_result_wrong_wifi_password);
            case WIFI_OUT_OF_REACH:
                FlurryAgent.logEvent("Setup Config WiFi Out of Reach",
                    buildAnalyticsParams(R.string.newdev_config_result_wifi_out_of_reach));
                return getString(R.string.newdev_config_result_wifi_out_of_reach, targetWifiColored);
            case RESTART_WIFI_ROUTER:
                FlurryAgent.logEvent("Setup Config Restart WiFi Router",
                    buildAnalyticsParams(R.string.newdev_config_result_restart_wifi_router_v2));
                return getString(R.string.newdev_config_result_restart_wifi_router_v2);
            case CONFIG_TIMEOUT:
                FlurryAgent.logEvent("Setup Config Timeout",
                    buildAnalyticsParams(R.string.newdev_config_result_config_timeout));
                return getString(R.string.newdev_config_result_config_timeout);
            case EMPTY_SSID:
                return getString(R.string.title_prov_empty_ssid);
            default:
                return "";
        }
    }

    /**
     * The reset screen is started for a result instead of replacing this one, so this screen stays
     * underneath with only a fade-out transition.
     */
    protected void openDeviceReset() {
        Intent intent = new Intent(getApplicationContext(), DeviceResetActivity.class);
        intent.putExtra("extra_retry", true);
        startActivityForResult(intent, resetRequestCode);
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from the reset screen carrying result code 11 is passed on with its data;
        // any other reply leaves this screen showing.
        if (requestCode == resetRequestCode && resultCode == 11) {
            finishWithResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                if (configResult.mustReset()) {
                    openDeviceReset();
                } else {
                    openUhooWifiConnect();
                }
                break;
            // Contact support replaces this screen and carries the errorType set by
            // updateErrorState, the raw result and the fixed HOME device type.
            case R.id.btn_contact_support: {
                Intent intent = new Intent(getApplicationContext(), ContactSupportActivity.class);
                intent.putExtra("extra_target_wifi", targetWifi);
                intent.putExtra("extra_target_wifi_pass", targetWifiPass);
                intent.putExtra("extra_uhoo_wifi", uhooWifi);
                intent.putExtra("extra_pair_region", pairRegion);
                intent.putExtra("extra_mac_address", macAddress);
                intent.putExtra("extra_error_type", errorType);
                intent.putExtra("extra_config_result", configResult);
                intent.putExtra("extra_device_type", DeviceType.HOME);
                finishWithResult(intent);
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        targetWifiPass = getIntent().getStringExtra("extra_target_wifi_pass");
        uhooWifi = getIntent().getStringExtra("extra_uhoo_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");
        macAddress = getIntent().getStringExtra("extra_mac_address");
        // The cast expects the Serializable ConfigResult that the config screen puts under this
        // key.
        configResult = (ConfigResult) getIntent().getSerializableExtra("extra_config_result");
        // Password, device SSID, region and MAC may be null; only the target SSID and the result
        // are required.
        if (targetWifi == null || configResult == null) {
            finish();
            return;
        }
        // UHOO_INVALID is handled before showResult, so the title and message switches never see
        // it.
        if (configResult == ConfigResult.UHOO_INVALID) {
            openUhooWifiConnectFailed();
            return;
        }
        showResult();
    }

    /**
     * Together with the disabled up arrow, ignoring back leaves the two buttons as the way out.
     */
    @Override
    public void onBackPressed() {
        // do not respond
    }
}
