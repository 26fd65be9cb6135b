/*
 * Inflates every layout in BOUND through DataBindingUtil inside a themed AppCompatActivity. For
 * each one it checks that the binding has exactly the expected class and is attached to the root.
 * It then reflects over the binding's public instance fields to require a non-null view of the
 * declared type, or an included binding that is checked the same way. Failure messages carry the
 * layout name and field path, such as "activity_main.toolbar".
 */
package com.ixlevik.air.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every layout the app's DataBinderMapperImpl maps inflates through DataBindingUtil into its
 * binding, with every view the binding declares found (included layouts checked the same way).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoundLayoutsTest {

  /**
   * Pairs each layout id with the exact binding class expected from inflating it; an entry with
   * the wrong class, or a missing one, goes unchecked.
   */
  private static final Object[][] BOUND = {
      {R.layout.activity_add_new_building, BuildingDetailsBindingImpl.class},
      {R.layout.activity_connection_test, ConnectionErrorBindingImpl.class},
      {R.layout.activity_device_details, AddDeviceBindingImpl.class},
      {R.layout.activity_import_device, ImportingDevicesBindingImpl.class},
      {R.layout.activity_import_error, ImportingErrorBindingImpl.class},
      {R.layout.activity_instructions, AuraSetupBindingImpl.class},
      {R.layout.activity_main, MainBindingImpl.class},
      {R.layout.activity_partner_details, PartnerBinding.class},
      {R.layout.activity_presetup_list, PreSetupBinding.class},
      {R.layout.activity_scanner, MainBinding.class},
      {R.layout.activity_select_building, BuildingListFragmentBindingImpl.class},
      {R.layout.activity_select_connection_type, ConnectionTypeFragmentBindingImpl.class},
      {R.layout.activity_setup_error_base, MessageDialogBindingImpl.class},
      {R.layout.activity_wifi_details_aura, WifiSetupBindingImpl.class},
      {R.layout.bottom_sheet_date, DatePickerBindingImpl.class},
      {R.layout.bottom_sheet_list, ToolbarRecyclerBindingImpl.class},
      {R.layout.bottom_sheet_main, BottomSheetBindingImpl.class},
      {R.layout.bottom_sheet_partner_device, LoaderButtonBindingImpl.class},
      {R.layout.bottom_sheet_select_device, AuraHomeBindingImpl.class},
      {R.layout.bottom_sheet_time, TimePickerBindingImpl.class},
      {R.layout.bottom_sheet_transfer, TransferBinding.class},
      {R.layout.fragment_aura_list, AuraListBinding.class},
      {R.layout.fragment_aura_scanner, BarcodeScanBinding.class},
      {R.layout.fragment_device_reset, DeviceResetFragmentBindingImpl.class},
      {R.layout.fragment_devices, DevicesFragmentBindingImpl.class},
      {R.layout.fragment_devices_summary, DevicesSummaryFragmentBindingImpl.class},
      {R.layout.fragment_insights, InsightsFragmentBindingImpl.class},
      {R.layout.item_aura_device_details, AuraDeviceDetailsBindingImpl.class},
      {R.layout.item_connection_type, ConnectionTypeItemBindingImpl.class},
      {R.layout.item_import_device, ImportDeviceItemBindingImpl.class},
      {R.layout.item_list_bottom_sheet, ItemListBottomSheetBindingImpl.class},
      {R.layout.item_partner_device, PartnerDeviceBindingImpl.class},
      {R.layout.item_pre_check, PreCheckBindingImpl.class},
      {R.layout.item_scanner_list, ScannerItemBinding.class},
      {R.layout.modal_contact_support, SupportFormBinding.class},
      {R.layout.modal_contact_support_success, InfoDialogBinding.class},
      {R.layout.toolbar_center_text, ToolbarCenterTextBindingImpl.class},
      {R.layout.toolbar_center_text_icon, ToolbarIconBindingImpl.class},
      {R.layout.toolbar_center_text_menu_text, ToolbarMenuBindingImpl.class},
      {R.layout.view_empty_device, EmptyDeviceBindingImpl.class},
  };

  @Test
  public void everyBoundLayoutInflatesIntoItsBindingWithAllViews() throws Exception {
    // an activity's inflater, which hosts the <fragment> tags of the screens' layouts
    ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set before setup runs onCreate, so the activity and every view inflated from it
    // resolve the app's theme attributes.
    host.get().setTheme(R.style.uHoo_Theme);
    LayoutInflater inflater = host.setup().get().getLayoutInflater();
    for (Object[] entry : BOUND) {
      int layout = (Integer) entry[0];
      // The resource entry name labels every assertion, so a failure points to the layout.
      String name = inflater.getContext().getResources().getResourceEntryName(layout);
      // A null parent with attachToParent false inflates each layout standalone, with nothing
      // added to the host.
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
      assertNotNull(name, binding);
      // assertEquals on classes requires exact equality, so a subclass of the expected binding
      // fails.
      assertEquals(name, entry[1], binding.getClass());
      // getBinding on the root must return this same binding, which proves the root is tagged with
      // it.
      assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
      assertViewsFound(name, binding);
    }
  }

  /** Each public final field that a binding declares holds a view or an included binding. */
  private static void assertViewsFound(String name, ViewDataBinding binding) throws Exception {
    // Walks from the concrete class up to, but not including, ViewDataBinding. Fields declared in
    // a generated base class are checked too, and ViewDataBinding's own are skipped.
    for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        // Only public instance fields are checked, which are where a binding exposes its views;
        // statics are skipped.
        if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
          continue;
        }
        // field.get needs no setAccessible because the field is public.
        Object value = field.get(binding);
        assertNotNull(name + "." + field.getName(), value);
        // An included layout's binding is checked recursively, extending the path in the message,
        // for example "parent.child.view".
        if (value instanceof ViewDataBinding) {
          assertViewsFound(name + "." + field.getName(), (ViewDataBinding) value);
        } else {
          // A plain field must hold a View that is also an instance of the field's declared type;
          // null was already rejected above.
          assertEquals(name + "." + field.getName(), true, field.getType().isInstance(value) && value instanceof View);
        }
      }
    }
  }
}
