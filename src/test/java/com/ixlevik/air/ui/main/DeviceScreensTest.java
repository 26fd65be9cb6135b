package com.ixlevik.air.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.ui.dialogs.date.DateBottomSheetDialog;
import com.ixlevik.air.ui.main.devices.DeviceListFragment;
import com.ixlevik.air.ui.main.devices.DevicesFragment;
import com.uhooair.biz.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's jobs from the app's start against the API stand-in: sign-in, the main screen's devices
 * (Summary, Bedroom offline, Living room, Meeting room), the pages and screens a user opens from there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    static final String LIVING_ROOM = "HM0000000001";
    long resetAt;
    Intent signedIn;
    FragmentActivity main;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    Fragment devices;

    @Before
    public void setUp() throws Exception {
        resetAt = System.currentTimeMillis() / 1000;
        AppRun.standIn();
        signedIn = AppRun.signIn("admin@company.example", "Admin-pass1");
        main = openMain();
    }

    FragmentActivity openMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        FragmentActivity activity = controller.get();
        devices = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(waitFor(() -> ((TabLayout) devices.requireView().findViewById(R.id.tab_devices)).getTabCount() == 4, 15000));
        return activity;
    }

    /** Lets the main looper run while its clock moves on (the screens post their chart loads with delays). */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        return AppRun.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    /** The user taps a device's tab; the page shown. */
    Fragment page(int index) throws Exception {
        ((TabLayout) devices.requireView().findViewById(R.id.tab_devices)).getTabAt(index).view.performClick();
        Fragment f = devices.getChildFragmentManager().getFragments().get(index);
        waitFor(() -> f.isResumed(), 3000);
        return f;
    }

    static Activity next(Activity from) throws Exception {
        return AppRun.open(shadowOf(from).getNextStartedActivity());
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static LineChart chart(View charts, int index) {
        View sensor = ((ViewGroup) charts).getChildAt(index);
        return sensor == null ? null : sensor.findViewById(R.id.chart_line);
    }

    static boolean hasValue(LineChart chart, float value) {
        if (chart.getData() == null || chart.getData().getDataSetCount() == 0) return false;
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            Entry e = chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
            if (Math.abs(e.getY() - value) < 0.01f) return true;
        }
        return false;
    }

    /** The month chart's highest value (its data set 1) on the day of the device's latest reading, at the day of the month less one. */
    static boolean hasDayMax(LineChart chart, DeviceV2 device, float value) {
        int x = device.getData().get(0).getCalendarDate(device.getCity()).get(Calendar.DAY_OF_MONTH) - 1;
        if (chart.getData() == null || chart.getData().getDataSetCount() < 2) return false;
        Entry e = chart.getData().getDataSetByIndex(1).getEntryForXValue(x, value);
        return e != null && e.getX() == x && Math.abs(e.getY() - value) < 0.01f;
    }

    /** A reading of every sensor uploaded to the stand-in as a device does (POST /standin/readings), some values given. */
    static void upload(String serial, long timestamp, String values) throws Exception {
        values = "{\"temp\":22,\"humidity\":50,\"pressure\":1008,\"co2\":700,\"voc\":200,\"dust\":10,\"co\":1,\"no2\":20,"
                + "\"ozone\":30," + values.substring(1);
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.airmonitor.example/v1/standin/readings").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"serialNumber\":\"" + serial + "\",\"timestamp\":" + timestamp + ",\"values\":" + values + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The owner shares a device with another account through the stand-in, as the app's share screen sends it. */
    static void share(String owner, String password, String serial, String with) throws Exception {
        String token = AppRun.session("auth.airmonitor.example", owner, password).getRefreshToken();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.airmonitor.example/v1/autosharedevice").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("serialNumber=" + serial + "&username=" + with.replace("@", "%40")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void theMainScreenListsTheDevicesWithTheirLatestValuesAndRefreshesOnItsTimer() throws Exception {
        RecyclerView summary = devices.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_devices);
        assertEquals(3, summary.getAdapter().getItemCount());
        String rows = texts(summary);
        assertTrue(rows, rows.contains("Bedroom|") && rows.contains("OFFLINE") && rows.contains("Living room|") && rows.contains("Meeting room|"));
        assertFalse(rows.contains("2600"));

        // The device uploads a CO2 reading far above its limit; the summary shows it after the 60 s refresh.
        upload(LIVING_ROOM, System.currentTimeMillis() / 1000, "{\"temp\":22.5,\"humidity\":50,\"co2\":2600}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waitFor(() -> texts(summary).contains("2600"), 10000));
    }

    @Test
    public void aSecondDeviceSharedWithAOneDeviceUserAppearsAfterTheTimedRefreshWithTheSummary() throws Exception {
        // The admin logs out from the drawer; the admin shares Living room with a user who had no device, who signs in.
        main.findViewById(R.id.btn_drawer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(200);
        Activity login = next(main);
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000));
        controller.pause().stop();
        share("admin@company.example", "Admin-pass1", LIVING_ROOM, "nolang@client.example");
        controller = Robolectric.buildActivity(MainActivity.class, AppRun.signIn("nolang@client.example", "Nolang-pass1")).setup();
        Fragment single = controller.get().getSupportFragmentManager().findFragmentByTag("1");
        TabLayout tabs = single.requireView().findViewById(R.id.tab_devices);
        assertTrue(waitFor(() -> tabs.getTabCount() == 1, 15000));
        assertEquals("Living room|", texts(tabs));

        // Meeting room is shared with the user too; the main screen's 60 s refresh shows it beside a summary page.
        share("admin@company.example", "Admin-pass1", "AU0000000001", "nolang@client.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waitFor(() -> tabs.getTabCount() == 3, 10000));
        assertEquals("Summary|Living room|Meeting room|", texts(tabs));
        controller.pause().stop();
    }

    @Test
    public void aDevicePageShowsItsSensorCardsAndChartsAndMovesBetweenPeriods() throws Exception {
        DeviceListFragment living = (DeviceListFragment) page(2);
        View root = living.requireView();
        assertTrue(waitFor(() -> chart(root.findViewById(R.id.viewCharts), 0) != null && chart(root.findViewById(R.id.viewCharts), 0).getData() != null, 20000));
        assertTrue(texts(root.findViewById(R.id.recyclerViewSensors)).contains("22.9|"));
        assertEquals("Temperature", ((TextView) ((ViewGroup) root.findViewById(R.id.viewCharts)).getChildAt(0).findViewById(R.id.txt_sensor)).getText());

        // Day tab: hourly averages of the day from the stand-in.
        Object hourData = chart(root.findViewById(R.id.viewCharts), 0).getData();
        ((TabLayout) root.findViewById(R.id.tabRange)).getTabAt(1).select();
        assertTrue(waitFor(() -> chart(root.findViewById(R.id.viewCharts), 0).getData() != hourData
                && chart(root.findViewById(R.id.viewCharts), 0).getData() != null, 10000));
        // (today's hours so far depend on the time of day) The chart's swipe to the previous day: the stand-in's hourly readings fill all of its 24 hours.
        Object todayData = chart(root.findViewById(R.id.viewCharts), 0).getData();
        living.onSwipeRight();
        assertTrue(waitFor(() -> chart(root.findViewById(R.id.viewCharts), 0).getData() != todayData
                && chart(root.findViewById(R.id.viewCharts), 0).getData().getDataSetByIndex(0).getEntryCount() == 24, 10000));

        // Month tab: the month of the latest reading; a reading uploaded at its time is that day's highest.
        DeviceV2 device = ((DevicesFragment) devices).getCurrentDevice();
        upload(LIVING_ROOM, device.getData().get(0).getTimestamp(), "{\"temp\":31.5}");
        ((TabLayout) root.findViewById(R.id.tabRange)).getTabAt(2).select();
        assertTrue(waitFor(() -> hasDayMax(chart(root.findViewById(R.id.viewCharts), 0), device, 31.5f), 10000));
    }

    @Test
    public void aSensorCardDrawsItsRangeBar() throws Exception {
        RecyclerView cards = page(2).requireView().findViewById(R.id.recyclerViewSensors);
        assertTrue(waitFor(() -> cards.getChildCount() > 0 && cards.getChildAt(0).findViewById(R.id.range_sensor).getWidth() > 0, 20000));
        View card = cards.getChildAt(0), range = card.findViewById(R.id.range_sensor);
        // the card drawn as the screen draws it: the bar draws its track and places the reading's dot on it
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field dotRow = range.getClass().getDeclaredField("circleY");
        dotRow.setAccessible(true);
        assertFalse(dotRow.getInt(range) == 0);
    }

    @Test
    public void tappingAChartOpensTheFullScreenChartAndTheDatePickerChangesIt() throws Exception {
        View root = page(2).requireView();
        assertTrue(waitFor(() -> chart(root.findViewById(R.id.viewCharts), 3) != null && chart(root.findViewById(R.id.viewCharts), 3).getData() != null, 10000));
        ((ViewGroup) root.findViewById(R.id.viewCharts)).getChildAt(3).findViewById(R.id.layout_txt_sensor).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(DeviceChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Sensor.Type.CO2, intent.getSerializableExtra("extra_sensor"));
        assertEquals(LIVING_ROOM, ((DeviceV2) intent.getSerializableExtra("extra_device")).getSerialNumber());
        assertEquals(DeviceChartActivity.ChartRange.HOUR, intent.getSerializableExtra("extra_device_chart_data_range"));
        FragmentActivity full = (FragmentActivity) next(main);
        LineChart chart = full.findViewById(R.id.chart_data);
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 0);
        String today = ((TextView) full.findViewById(R.id.txt_date)).getText().toString();

        // The same hour yesterday gets a reading in a minute without one; the user picks the day before in the date sheet.
        long latest = resetAt - 120, hourYesterday = latest - 86400 - (latest - 86400) % 3600;
        upload(LIVING_ROOM, hourYesterday + (latest % 3600 / 60 + 30) % 60 * 60 + 30, "{\"co2\":1234}");
        full.findViewById(R.id.btn_date).performClick();
        waitFor(() -> full.getSupportFragmentManager().findFragmentByTag("DateBottomSheetDialog") != null, 3000);
        DateBottomSheetDialog dates = (DateBottomSheetDialog) full.getSupportFragmentManager().findFragmentByTag("DateBottomSheetDialog");
        View sheet = dates.requireView();
        // The wheels turned to the day before the one the sheet shows (on a month's first day, month and year too), as they report it.
        WheelYearPicker year = sheet.findViewById(R.id.wheel_year_picker);
        WheelPicker month = sheet.findViewById(R.id.wheel_month_picker);
        WheelDayPicker day = sheet.findViewById(R.id.wheel_day_picker);
        Calendar before = new GregorianCalendar(year.getCurrentYear(), month.getCurrentItemPosition(), day.getCurrentDay() - 1);
        year.setSelectedYear(before.get(Calendar.YEAR));
        month.setSelectedItemPosition(before.get(Calendar.MONTH));
        day.setYear(before.get(Calendar.YEAR));
        day.setMonth(before.get(Calendar.MONTH) + 1);
        day.setSelectedDay(before.get(Calendar.DAY_OF_MONTH));
        dates.onItemSelected(day, before.get(Calendar.DAY_OF_MONTH), day.getCurrentItemPosition());
        sheet.findViewById(R.id.imgIcon).performClick();
        assertTrue(waitFor(() -> hasValue(chart, 1234f) && !today.equals(((TextView) full.findViewById(R.id.txt_date)).getText().toString()), 10000));

        // The Month period: the month of the latest reading; a reading uploaded at its time is that day's highest.
        DeviceV2 device = (DeviceV2) intent.getSerializableExtra("extra_device");
        upload(LIVING_ROOM, device.getData().get(0).getTimestamp(), "{\"co2\":1777}");
        ((TabLayout) full.findViewById(R.id.tab_ranges)).getTabAt(2).select();
        assertTrue(waitFor(() -> hasDayMax(chart, device, 1777f), 10000));
    }

    @Test
    public void anOfflineDeviceShowsItsLastDataAndChartsAndOffersReconnect() throws Exception {
        View root = page(1).requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewOffline).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnConnect).getVisibility());
        root.findViewById(R.id.btnData).performClick();
        Activity offline = next(main);
        assertTrue(waitFor(() -> chart(offline.findViewById(R.id.view_charts), 0) != null
                && chart(offline.findViewById(R.id.view_charts), 0).getData() != null, 10000));
        String shown = texts(offline.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bedroom|Data from ") && shown.contains("23.1|"));

        // Reconnect on the page starts the device setup for this device.
        root.findViewById(R.id.btnConnect).performClick();
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertTrue(setup.getBooleanExtra("extra_reconnect_device", false));
        assertEquals("Bedroom", setup.getStringExtra("extra_device_name"));
    }

    @Test
    public void theVirusIndexExplainerShowsTheScoreAndOpensTheWhitePaper() throws Exception {
        View root = page(2).requireView();
        ((ViewGroup) root.findViewById(R.id.viewIndex)).getChildAt(0).performClick();
        Activity virus = next(main);
        assertEquals("7", ((TextView) virus.findViewById(R.id.txt_virus_score)).getText().toString());
        virus.findViewById(R.id.btn_more).performClick();
        assertTrue(shadowOf(virus).getNextStartedActivity().getDataString().startsWith("https://docs.google.com/gview?url="));
    }

    @Test
    public void sensorInfoShowsTheThresholdsAndTheCalibrationNoticeItsSensors() throws Exception {
        page(2);
        main.findViewById(R.id.action_info).performClick();
        FragmentActivity info = (FragmentActivity) next(main);
        assertTrue(waitFor(() -> info.findViewById(R.id.pager_sensors).getVisibility() == View.VISIBLE, 10000));
        // The temperature page draws the stand-in's default limits 20 and 26 on its ideal range.
        View range = info.findViewById(R.id.range_center);
        for (String[] limit : new String[][]{{"lowerValue", "20.0"}, {"upperValue", "26.0"}}) {
            java.lang.reflect.Field drawn = range.getClass().getDeclaredField(limit[0]);
            drawn.setAccessible(true);
            assertEquals(limit[1], String.valueOf(drawn.get(range)));
        }

        // The summary's calibration notice (its view hidden, as the adapter keeps it) opens with the device's type.
        page(0);
        RecyclerView summary = devices.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_devices);
        View calibrating = summary.getChildAt(1).findViewById(R.id.view_calibrating);
        assertEquals(View.GONE, calibrating.getVisibility());
        calibrating.performClick();
        Activity notice = next(main);
        assertEquals("TVOC|NO2|OZONE|CO2|", texts(notice.findViewById(R.id.tab_sensors)));
    }

    @Test
    public void theOptionsSheetSwitchesToTileViewAndTheMainScreenShowsItAfterAReload() throws Exception {
        View root = page(2).requireView();
        RecyclerView cards = root.findViewById(R.id.recyclerViewSensors);
        assertFalse(cards.getLayoutManager() instanceof GridLayoutManager);
        main.findViewById(R.id.action_more).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity options = next(main);
        assertEquals(View.GONE, options.findViewById(R.id.btn_share).getVisibility());
        options.findViewById(R.id.btn_sensor_view).performClick();
        assertTrue(waitFor(options::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertTrue(waitFor(() -> cards.getLayoutManager() instanceof GridLayoutManager, 5000));

        // Kept by the stand-in: a main screen loaded afresh shows tiles too.
        controller.pause().stop();
        FragmentActivity again = openMain();
        View reloaded = page(2).requireView();
        assertTrue(waitFor(() -> ((RecyclerView) reloaded.findViewById(R.id.recyclerViewSensors)).getLayoutManager() instanceof GridLayoutManager, 5000));
        again.finish();
    }

    @Test
    public void insightsShowTheOutOfRangeSensorsAndTheOfflineDevicesFromTheCache() throws Exception {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_main);
        assertEquals(View.GONE, nav.getVisibility());
        // As the code shows it (onBackPressed selects its items the same way); the bar stays hidden.
        nav.setSelectedItemId(R.id.navigation_insights);
        Fragment insights = main.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(waitFor(() -> insights.isVisible(), 3000));
        assertEquals(View.GONE, nav.getVisibility());
        RecyclerView list = ((ViewGroup) insights.requireView().findViewById(R.id.pager_devices)).getChildAt(0).findViewById(R.id.recyclerView_insights_item);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 1, 3000));
        // Meeting room's humidity (60.7 %, limit 60) is out of range; Bedroom is offline and comes last.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            items.append(texts(holder.itemView));
        }
        assertTrue(items.toString(), items.toString().contains("Meeting room|Humidity|60.7 %|"));
        assertTrue(items.toString(), items.toString().endsWith("Bedroom|Offline|Office-WiFi|"));
    }
}
