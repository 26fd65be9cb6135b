package com.ixlevik.air.ui.setup.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity.ConnectionType;
import com.ixlevik.air.ui.setup.aura.start.InstructionsActivity;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;
import com.uhooair.biz.R;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.StandInServer;

/** Aura setup (J36-J41) from the app's start against the API stand-in and the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuraSetupTest {
    private StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = AppRun.standIn();
    }

    /** The screen the activity starts next, once it has. */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppRun.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of a list, laid out as on a screen. */
    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(index);
    }

    /** Signs in, opens the main screen and taps Aura in the add-device chooser; the Intent the chooser starts. */
    private static Intent chooseAura(String email, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
        main.findViewById(R.id.btn_drawer_devices).performClick();
        AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag()) != null, 5000);
        SelectDeviceFragment sheet = (SelectDeviceFragment) main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag());
        sheet.requireView().findViewById(R.id.uhooAuraBtn).performClick();
        return next(main);
    }

    /** The MAC addresses a list of scanned devices shows. */
    private static List<String> macs(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> shown = new ArrayList<>();
        for (int i = 0; row(list, i) != null; i++) {
            shown.add(((TextView) row(list, i).findViewById(R.id.macAddressTv)).getText().toString());
        }
        return shown;
    }

    private static String qr(String serialNumber, String macAddress) {
        return "{\"deviceType\":\"aura\",\"macAddress\":\"" + macAddress + "\",\"serialNumber\":\"" + serialNumber
                + "\",\"wifiName\":\"Aura_" + serialNumber + "\"}";
    }

    /**
     * The host's camera reads a QR code: the decoder hands the scanner view its result (which it takes only while the
     * app has asked for one), then the replies run. The scanner asks again 2 s after its message.
     */
    private static void scan(ScannerActivity scanner, String payload) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(payload, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        AppRun.runUntil(() -> scanner.findViewById(R.id.loader).getVisibility() != View.VISIBLE, 10000);
    }

    /** The scanner as the pre-setup list opens it for a Wi-Fi Aura. */
    private static ScannerActivity openScanner() {
        return Robolectric.buildActivity(ScannerActivity.class, new Intent(ApplicationProvider.getApplicationContext(), ScannerActivity.class)
                .putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_connection_type", ConnectionType.WIFI)).setup().get();
    }

    @Test
    public void j36ConnectionTypeLeadsToItsInstructions() throws Exception {
        ConnectionTypeActivity types = open(ConnectionTypeActivity.class, chooseAura("super@company.example", "Super-pass1"));
        RecyclerView list = types.findViewById(R.id.connectionTypeRecyclerView);
        View sim = row(list, 1);
        assertEquals(types.getString(R.string.sim_card), ((TextView) sim.findViewById(R.id.typeTv)).getText().toString());
        sim.performClick();
        types.findViewById(R.id.nextButton).performClick();

        InstructionsActivity instructions = open(InstructionsActivity.class, next(types));
        assertEquals(types.getString(R.string.aura_sim_title),
                ((TextView) instructions.findViewById(R.id.auraSetupTitleTv)).getText().toString());
    }

    @Test
    public void j37ScannedDevicesAreSortedByStatusTheNewOnePairedAndAPendingOneHandedOn() throws Exception {
        chooseAura("admin@company.example", "Admin-pass1");
        ScannerActivity scanner = openScanner();
        TextView message = scanner.findViewById(R.id.scannerMsgTv);
        scan(scanner, qr("AU0000000011", "a4:cf:12:00:01:11"));
        assertEquals(scanner.getString(R.string.scan_successful), message.getText().toString());
        scan(scanner, qr("AU0000000012", "a4:cf:12:00:01:12"));

        scanner.findViewById(R.id.beginImportTv).performClick();
        AppRun.runFor(100);
        assertEquals(Arrays.asList("A4CF12000111"), macs(scanner, R.id.auraListNewRecyclerView));
        assertEquals(Arrays.asList("A4CF12000110", "A4CF12000113"), macs(scanner, R.id.auraListPendingRecyclerView));
        assertEquals(Arrays.asList("A4CF12000112"), macs(scanner, R.id.auraListConflictRecyclerView));
        assertEquals("admin@company.example", server.store().deviceState("AU0000000011").get("owner").getAsString());

        row(scanner.findViewById(R.id.auraListPendingRecyclerView), 0).findViewById(R.id.actionBtn).performClick();
        AppRun.runFor(100);
        Fragment list = scanner.getSupportFragmentManager().findFragmentByTag("2");
        View sheet = list.getChildFragmentManager().getFragments().get(0).requireView();
        ((EditText) sheet.findViewById(R.id.emailEt)).setText("super@company.example");
        sheet.findViewById(R.id.transferBtn).performClick();
        AppRun.runUntil(() -> list.getChildFragmentManager().getFragments().isEmpty(), 10000);
        AppRun.runUntil(() -> macs(scanner, R.id.auraListPendingRecyclerView).size() == 1, 10000);
        assertEquals(Arrays.asList("A4CF12000113"), macs(scanner, R.id.auraListPendingRecyclerView));
        assertEquals("super@company.example", server.store().deviceState("AU0000000010").get("linkedEmail").getAsString());
    }
}
