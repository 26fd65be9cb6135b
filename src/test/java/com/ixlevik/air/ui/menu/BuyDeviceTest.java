/*
 * Reaches the buy screens that the drawer keeps hidden by building each screen's Intent directly.
 * The region picker's check action starts the order screen, and its credit button starts the card
 * form. The test checks the shipping cost and totals, and that the card form reports a missing
 * name. After a filled-in order is submitted, no further screen is started.
 */
package com.ixlevik.air.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.menu.buyuhoo.BuyUhooActivity;
import com.ixlevik.air.app.screens.menu.buyuhoo.BuyUhooDetailsActivity;
import com.ixlevik.air.app.screens.menu.buyuhoo.MenuBuyUhooShippingModalPickerActivity;
import com.uhooair.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer's buy entry stays hidden; the buy screens, started as their code starts them (the region
 * picker opens the order screen, which opens the payment form), show the shop's item and total and validate the
 * form, and no payment is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyDeviceTest {

    @Test
    public void shopItemTotalAndCardFormWithoutAnyPayment() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        // The buy entry is GONE, so tapping it cannot open the picker, and the picker is opened
        // directly instead.
        assertEquals(View.GONE, drawer.main.get().findViewById(R.id.btn_drawer_buy_device).getVisibility());

        MenuBuyUhooShippingModalPickerActivity regions = AppRun.<MenuBuyUhooShippingModalPickerActivity>open(
                new Intent(drawer.main.get(), MenuBuyUhooShippingModalPickerActivity.class));
        // The condition is always false, so this just lets the main looper run for 300 ms with the
        // clock moving forward before the check action is clicked. The returned false is ignored.
        Drawer.await(() -> false, 300);
        shadowOf(regions).clickMenuItem(R.id.action_check);
        Intent order = shadowOf(regions).getNextStartedActivity();
        // With no region chosen, the check action hands the order screen UK as its region.
        assertEquals(MenuBuyUhooShippingModalPickerActivity.ShippingRegion.UK, order.getSerializableExtra("extra_shipping_region"));

        BuyUhooActivity buy = AppRun.<BuyUhooActivity>open(order);
        TextView total = buy.findViewById(R.id.txt_total);
        AppRun.runUntil(() -> total.getText().length() > 0, 8000);
        assertEquals("GBP 15", ((TextView) buy.findViewById(R.id.txt_shipping)).getText().toString());
        assertEquals("GBP 314", total.getText().toString());
        buy.findViewById(R.id.btn_pick_add).performClick();
        // Shipping is 15, so one item costs 314 - 15 = 299, and a second item makes 2 × 299 + 15 =
        // 613.
        assertEquals("GBP 613", total.getText().toString());

        buy.findViewById(R.id.btn_pay_credit).performClick();
        BuyUhooDetailsActivity details = AppRun.<BuyUhooDetailsActivity>open(shadowOf(buy).getNextStartedActivity());
        details.findViewById(R.id.btn_order).performClick();
        TextView nameError = details.findViewById(R.id.view_card_name).findViewById(R.id.txt_error);
        // Ordering with an empty form shows the name error under the card name field.
        assertEquals("Enter the name on the card.", nameError.getText().toString());

        Drawer.field(details, R.id.view_card_name).setText("Alex Admin");
        ((EditText) details.findViewById(R.id.et_add_source_card_number_ml)).setText("4242424242424242");
        ((EditText) details.findViewById(R.id.et_add_source_expiry_ml)).setText("12/34");
        ((EditText) details.findViewById(R.id.et_add_source_cvc_ml)).setText("123");
        details.findViewById(R.id.btn_order).performClick();
        AppRun.runFor(500);
        // Half a second after a filled-in order, no next screen has been started.
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
