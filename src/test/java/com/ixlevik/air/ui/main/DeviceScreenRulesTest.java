/*
 * Signs accounts in against StandInServer and drives the real device screens under Robolectric,
 * covering error paths and role rules. main launches MainActivity and waits until the devices
 * fragment, tagged "1", shows the expected number of tabs. The tests then exercise a refused chart
 * request, screens started without their extras, and the options menu for a client user. Waiting
 * and view lookups use helpers from DeviceScreensTest.
 */
package com.ixlevik.air.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.screens.main.devices.MainDevicesCalibratingActivity;
import com.ixlevik.air.ui.main.devices.DeviceChartViewModel;
import com.ixlevik.air.ui.main.devices.DeviceListFragment;
import com.uhooair.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules and error paths the device screens rest on, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenRulesTest {

    /**
     * Package-private and static so other tests can reuse it; tabs is the count expected for that
     * account, and the wait gives up after 15 seconds.
     */
    static FragmentActivity main(String email, String password, int tabs) throws Exception {
        AppRun.standIn();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
        Fragment devices = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(DeviceScreensTest.waitFor(() -> ((TabLayout) devices.requireView().findViewById(R.id.tab_devices)).getTabCount() == tabs, 15000));
        return main;
    }

    @Test
    public void aChartRequestTheServerRefusesLeavesEveryChartSayingNoData() throws Exception {
        FragmentActivity main = main("admin@company.example", "Admin-pass1", 4);
        Fragment devices = main.getSupportFragmentManager().findFragmentByTag("1");
        ((TabLayout) devices.requireView().findViewById(R.id.tab_devices)).getTabAt(2).view.performClick();
        // The child fragment at index 2 is the page of the tab just clicked.
        DeviceListFragment living = (DeviceListFragment) devices.getChildFragmentManager().getFragments().get(2);
        ViewGroup charts = living.requireView().findViewById(R.id.viewCharts);
        // Waits until all nine charts exist and the first has data, so "no data" afterwards can
        // only come from the refused request.
        assertTrue(DeviceScreensTest.waitFor(() -> charts.getChildCount() == 9 && DeviceScreensTest.chart(charts, 0).getData() != null, 10000));

        // Always false, so this only lets the page's own loading run for two seconds before the
        // failing request is made.
        DeviceScreensTest.waitFor(() -> false, 2000);
        // The page's view model asks for a device the stand-in does not know: 404 with its message.
        DeviceChartViewModel model = new ViewModelProvider(living, living.viewModelFactory).get(DeviceChartViewModel.class);
        // StandInServer does not know this serial, so the request is refused with its message.
        model.loadHourDayData(DeviceChartActivity.ChartRange.HOUR, "HM0000009999", "2026-12-15 10:00:00");
        assertTrue(DeviceScreensTest.waitFor(() -> model.getErrorMessage().getValue() != null, 10000));
        assertEquals("Unknown device: HM0000009999", model.getErrorMessage().getValue());
        // Every chart on the page shows its no-data text, not only the first.
        for (int i = 0; i < charts.getChildCount(); i++) {
            assertEquals(View.VISIBLE, charts.getChildAt(i).findViewById(R.id.txt_chart_nodata).getVisibility());
        }
    }

    @Test
    public void screensStartedWithoutTheirDataCloseOrShowTheirDefaultSensors() throws Exception {
        AppRun.standIn();
        AppRun.signIn("admin@company.example", "Admin-pass1");
        // The full-screen chart without a device closes at once.
        Activity chart = Robolectric.buildActivity(DeviceChartActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), DeviceChartActivity.class)).create().get();
        // With no device in the intent, the activity finishes during create.
        assertTrue(chart.isFinishing());
        // The calibration notice: type 2 is the CO2 sensor alone; no type lists the four gas sensors.
        Intent co2 = new Intent(ApplicationProvider.getApplicationContext(), MainDevicesCalibratingActivity.class)
                .putExtra("extra_calibration", 2);
        Activity single = Robolectric.buildActivity(MainDevicesCalibratingActivity.class, co2).setup().get();
        // With a single sensor, the sensor tab strip is hidden.
        assertEquals(View.GONE, single.findViewById(R.id.tab_sensors).getVisibility());
        String page = DeviceScreensTest.texts(single.findViewById(R.id.pager_sensors));
        assertTrue(page, page.contains("CO2") && !page.contains("TVOC"));
        Intent none = new Intent(ApplicationProvider.getApplicationContext(), MainDevicesCalibratingActivity.class);
        // texts ends each label with '|', so the four tabs must appear in exactly this order.
        assertEquals("TVOC|NO2|OZONE|CO2|", DeviceScreensTest.texts(Robolectric.buildActivity(MainDevicesCalibratingActivity.class, none)
                .setup().get().findViewById(R.id.tab_sensors)));
    }

    @Test
    public void aClientUserSeesNoReconnectAndViewOnlyLabelsInTheOptions() throws Exception {
        // user@client.example: own Kitchen and the shared Living room.
        FragmentActivity main = main("user@client.example", "User-pass1", 3);
        Fragment devices = main.getSupportFragmentManager().findFragmentByTag("1");
        ((TabLayout) devices.requireView().findViewById(R.id.tab_devices)).getTabAt(1).view.performClick();
        // Waits until the clicked page is resumed before opening the options menu.
        assertTrue(DeviceScreensTest.waitFor(() -> devices.getChildFragmentManager().getFragments().get(1).isResumed(), 3000));
        main.findViewById(R.id.action_more).performClick();
        // The options screen is the activity started by the click.
        Activity options = DeviceScreensTest.next(main);
        assertEquals(View.GONE, options.findViewById(R.id.btn_reconnect).getVisibility());
        // For this account the edit entry is labelled as view-only device details.
        assertEquals(options.getString(R.string.home_menu_view_device_details),
                ((android.widget.TextView) options.findViewById(R.id.btn_edit_device)).getText().toString());
    }
}
