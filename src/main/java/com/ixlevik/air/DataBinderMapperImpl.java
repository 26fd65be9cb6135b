/*
 * Maps this app's layout resource ids to the binding classes that wrap an inflated view for data
 * binding. A static table turns each layout resource id into a local constant from 1 to 40.
 * getDataBinder looks up that constant, checks the root view's tag against the one exact string
 * expected for that layout, and builds the matching binding object over the view. An unknown
 * layout id yields null rather than an error, while a known layout with a missing or mismatched
 * tag throws. collectDependencies names one more mapper from the data binding base adapters
 * library, and the tag and BR-id lookups give empty answers.
 */
package com.ixlevik.air;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixlevik.air.databinding.AddDeviceBindingImpl;
import com.ixlevik.air.databinding.AuraDeviceDetailsBindingImpl;
import com.ixlevik.air.databinding.AuraHomeBindingImpl;
import com.ixlevik.air.databinding.AuraSetupBindingImpl;
import com.ixlevik.air.databinding.BarcodeScanBinding;
import com.ixlevik.air.databinding.BottomSheetBindingImpl;
import com.ixlevik.air.databinding.BuildingDetailsBindingImpl;
import com.ixlevik.air.databinding.BuildingListFragmentBindingImpl;
import com.ixlevik.air.databinding.ConnectionErrorBindingImpl;
import com.ixlevik.air.databinding.ConnectionTypeFragmentBindingImpl;
import com.ixlevik.air.databinding.ConnectionTypeItemBindingImpl;
import com.ixlevik.air.databinding.DatePickerBindingImpl;
import com.ixlevik.air.databinding.DevicesFragmentBindingImpl;
import com.ixlevik.air.databinding.DevicesSummaryFragmentBindingImpl;
import com.ixlevik.air.databinding.DeviceResetFragmentBindingImpl;
import com.ixlevik.air.databinding.EmptyDeviceBindingImpl;
import com.ixlevik.air.databinding.ImportDeviceItemBindingImpl;
import com.ixlevik.air.databinding.ImportingDevicesBindingImpl;
import com.ixlevik.air.databinding.ImportingErrorBindingImpl;
import com.ixlevik.air.databinding.InfoDialogBinding;
import com.ixlevik.air.databinding.InsightsFragmentBindingImpl;
import com.ixlevik.air.databinding.ItemListBottomSheetBindingImpl;
import com.ixlevik.air.databinding.LoaderButtonBindingImpl;
import com.ixlevik.air.databinding.MainBinding;
import com.ixlevik.air.databinding.MainBindingImpl;
import com.ixlevik.air.databinding.MessageDialogBindingImpl;
import com.ixlevik.air.databinding.PartnerBinding;
import com.ixlevik.air.databinding.PartnerDeviceBindingImpl;
import com.ixlevik.air.databinding.PreCheckBindingImpl;
import com.ixlevik.air.databinding.PreSetupBinding;
import com.ixlevik.air.databinding.ScannerItemBinding;
import com.ixlevik.air.databinding.SupportFormBinding;
import com.ixlevik.air.databinding.TimePickerBindingImpl;
import com.ixlevik.air.databinding.TransferBinding;
import com.ixlevik.air.databinding.AuraListBinding;
import com.ixlevik.air.databinding.ToolbarCenterTextBindingImpl;
import com.ixlevik.air.databinding.ToolbarIconBindingImpl;
import com.ixlevik.air.databinding.ToolbarMenuBindingImpl;
import com.ixlevik.air.databinding.ToolbarRecyclerBindingImpl;
import com.ixlevik.air.databinding.WifiSetupBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold no fields of their own; every lookup reads only the static table filled in the
 * static block below, which the shown code never changes after it is filled.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants run from 1 to 40 with no gaps and none is 0, because SparseIntArray.get
   * returns 0 for a missing key and getDataBinder treats any value above 0 as found. Adding a
   * layout needs a new positive constant, a put in the static block and a matching switch case.
   */
  private static final int LAYOUT_ACTIVITYADDNEWBUILDING = 1;

  private static final int LAYOUT_ACTIVITYCONNECTIONTEST = 2;

  private static final int LAYOUT_ACTIVITYDEVICEDETAILS = 3;

  private static final int LAYOUT_ACTIVITYIMPORTDEVICE = 4;

  private static final int LAYOUT_ACTIVITYIMPORTERROR = 5;

  private static final int LAYOUT_ACTIVITYINSTRUCTIONS = 6;

  private static final int LAYOUT_ACTIVITYMAIN = 7;

  private static final int LAYOUT_ACTIVITYPARTNERDETAILS = 8;

  private static final int LAYOUT_ACTIVITYPRESETUPLIST = 9;

  private static final int LAYOUT_ACTIVITYSCANNER = 10;

  private static final int LAYOUT_ACTIVITYSELECTBUILDING = 11;

  private static final int LAYOUT_ACTIVITYSELECTCONNECTIONTYPE = 12;

  private static final int LAYOUT_ACTIVITYSETUPERRORBASE = 13;

  private static final int LAYOUT_ACTIVITYWIFIDETAILSAURA = 14;

  private static final int LAYOUT_BOTTOMSHEETDATE = 15;

  private static final int LAYOUT_BOTTOMSHEETLIST = 16;

  private static final int LAYOUT_BOTTOMSHEETMAIN = 17;

  private static final int LAYOUT_BOTTOMSHEETPARTNERDEVICE = 18;

  private static final int LAYOUT_BOTTOMSHEETSELECTDEVICE = 19;

  private static final int LAYOUT_BOTTOMSHEETTIME = 20;

  private static final int LAYOUT_BOTTOMSHEETTRANSFER = 21;

  private static final int LAYOUT_FRAGMENTAURALIST = 22;

  private static final int LAYOUT_FRAGMENTAURASCANNER = 23;

  private static final int LAYOUT_FRAGMENTDEVICERESET = 24;

  private static final int LAYOUT_FRAGMENTDEVICES = 25;

  private static final int LAYOUT_FRAGMENTDEVICESSUMMARY = 26;

  private static final int LAYOUT_FRAGMENTINSIGHTS = 27;

  private static final int LAYOUT_ITEMAURADEVICEDETAILS = 28;

  private static final int LAYOUT_ITEMCONNECTIONTYPE = 29;

  private static final int LAYOUT_ITEMIMPORTDEVICE = 30;

  private static final int LAYOUT_ITEMLISTBOTTOMSHEET = 31;

  private static final int LAYOUT_ITEMPARTNERDEVICE = 32;

  private static final int LAYOUT_ITEMPRECHECK = 33;

  private static final int LAYOUT_ITEMSCANNERLIST = 34;

  private static final int LAYOUT_MODALCONTACTSUPPORT = 35;

  private static final int LAYOUT_MODALCONTACTSUPPORTSUCCESS = 36;

  private static final int LAYOUT_TOOLBARCENTERTEXT = 37;

  private static final int LAYOUT_TOOLBARCENTERTEXTICON = 38;

  private static final int LAYOUT_TOOLBARCENTERTEXTMENUTEXT = 39;

  /**
   * This is the highest constant, 40, which equals the initial capacity given to
   * INTERNAL_LAYOUT_ID_LOOKUP and the number of puts in the static block.
   */
  private static final int LAYOUT_VIEWEMPTYDEVICE = 40;

  /**
   * Keys are ids from the app's R.layout class and values are the constants above. The capacity of
   * 40 is sized for the 40 entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(40);

  static {
    // Each put pairs one layout resource with its constant. A layout left out of this block is
    // never matched: getDataBinder reads 0 for it and returns null, even if a switch case for its
    // constant exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_add_new_building, LAYOUT_ACTIVITYADDNEWBUILDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_connection_test, LAYOUT_ACTIVITYCONNECTIONTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_device_details, LAYOUT_ACTIVITYDEVICEDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_import_device, LAYOUT_ACTIVITYIMPORTDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_import_error, LAYOUT_ACTIVITYIMPORTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_instructions, LAYOUT_ACTIVITYINSTRUCTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_partner_details, LAYOUT_ACTIVITYPARTNERDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_presetup_list, LAYOUT_ACTIVITYPRESETUPLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_scanner, LAYOUT_ACTIVITYSCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_select_building, LAYOUT_ACTIVITYSELECTBUILDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_select_connection_type, LAYOUT_ACTIVITYSELECTCONNECTIONTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_setup_error_base, LAYOUT_ACTIVITYSETUPERRORBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.activity_wifi_details_aura, LAYOUT_ACTIVITYWIFIDETAILSAURA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_date, LAYOUT_BOTTOMSHEETDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_list, LAYOUT_BOTTOMSHEETLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_main, LAYOUT_BOTTOMSHEETMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_partner_device, LAYOUT_BOTTOMSHEETPARTNERDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_select_device, LAYOUT_BOTTOMSHEETSELECTDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_time, LAYOUT_BOTTOMSHEETTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.bottom_sheet_transfer, LAYOUT_BOTTOMSHEETTRANSFER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_aura_list, LAYOUT_FRAGMENTAURALIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_aura_scanner, LAYOUT_FRAGMENTAURASCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_device_reset, LAYOUT_FRAGMENTDEVICERESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_devices, LAYOUT_FRAGMENTDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_devices_summary, LAYOUT_FRAGMENTDEVICESSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.fragment_insights, LAYOUT_FRAGMENTINSIGHTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_aura_device_details, LAYOUT_ITEMAURADEVICEDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_connection_type, LAYOUT_ITEMCONNECTIONTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_import_device, LAYOUT_ITEMIMPORTDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_list_bottom_sheet, LAYOUT_ITEMLISTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_partner_device, LAYOUT_ITEMPARTNERDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_pre_check, LAYOUT_ITEMPRECHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.item_scanner_list, LAYOUT_ITEMSCANNERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.modal_contact_support, LAYOUT_MODALCONTACTSUPPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.modal_contact_support_success, LAYOUT_MODALCONTACTSUPPORTSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.toolbar_center_text, LAYOUT_TOOLBARCENTERTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.toolbar_center_text_icon, LAYOUT_TOOLBARCENTERTEXTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.toolbar_center_text_menu_text, LAYOUT_TOOLBARCENTERTEXTMENUTEXT);
    // If two puts used the same resource id, the later one would overwrite the earlier in the
    // SparseIntArray, so each layout must appear exactly once.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.uhooair.biz.R.layout.view_empty_device, LAYOUT_VIEWEMPTYDEVICE);
  }

  /**
   * Gives the data binding runtime the list of other mappers to combine with this one. The list
   * here holds only the base adapters mapper from the data binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single add below, and a fresh list is built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new mapper instance is created on each call; none is kept or shared by this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves a layout with a single root view. The public layoutId is translated through
   * INTERNAL_LAYOUT_ID_LOOKUP, the view's tag is compared with the one tag string that layout must
   * carry, and a new binding is built over the view with the given component. For example, a view
   * inflated from activity_main arrives with that layout's resource id, the lookup yields 7, case
   * LAYOUT_ACTIVITYMAIN runs, and a tag equal to "layout/activity_main_0" produces a
   * MainBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An id missing from the table reads as 0, the SparseIntArray default, which is why no
    // constant may be 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only ids found in the table go on. Any other layout falls through to the final return null,
    // and in that case the view's tag is never read.
    if(localizedLayoutId > 0) {
      // The tag is read once and is shared by every case below.
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched to a binding, so this throws a
      // RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string and otherwise throws an IllegalArgumentException
      // that names the layout and the tag it received. There is no default case, but each of the
      // 40 constants in the table has a case here, so for a found id the switch always either
      // returns or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDNEWBUILDING: {
          // The comparison is written as literal.equals(tag). A tag that is not a String fails
          // this test and reaches the throw, rather than causing a cast error.
          if("layout/activity_add_new_building_0".equals(tag)) {
            return new BuildingDetailsBindingImpl(bindingComponent, view);
          }
          // With a tag of "layout/other_0", the message reads "The tag for
          // activity_add_new_building is invalid. Received: layout/other_0". The tag is joined by
          // string conversion, so a tag that is not a String shows its toString.
          throw new IllegalArgumentException("The tag for activity_add_new_building is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONNECTIONTEST: {
          if("layout/activity_connection_test_0".equals(tag)) {
            return new ConnectionErrorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_connection_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICEDETAILS: {
          if("layout/activity_device_details_0".equals(tag)) {
            return new AddDeviceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMPORTDEVICE: {
          // Only this case expects a tag under layout-v21, so the view must carry the tag for that
          // resource folder. A root tagged "layout/activity_import_device_0" is rejected with the
          // exception below.
          if("layout-v21/activity_import_device_0".equals(tag)) {
            return new ImportingDevicesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_import_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMPORTERROR: {
          if("layout/activity_import_error_0".equals(tag)) {
            return new ImportingErrorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_import_error is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINSTRUCTIONS: {
          if("layout/activity_instructions_0".equals(tag)) {
            return new AuraSetupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_instructions is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          // As with every case, a match constructs a new binding object on each call; nothing is
          // cached per view here.
          if("layout/activity_main_0".equals(tag)) {
            return new MainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPARTNERDETAILS: {
          if("layout/activity_partner_details_0".equals(tag)) {
            return new PartnerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_partner_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRESETUPLIST: {
          if("layout/activity_presetup_list_0".equals(tag)) {
            return new PreSetupBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_presetup_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANNER: {
          if("layout/activity_scanner_0".equals(tag)) {
            return new MainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTBUILDING: {
          if("layout/activity_select_building_0".equals(tag)) {
            return new BuildingListFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_building is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTCONNECTIONTYPE: {
          if("layout/activity_select_connection_type_0".equals(tag)) {
            return new ConnectionTypeFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_connection_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETUPERRORBASE: {
          if("layout/activity_setup_error_base_0".equals(tag)) {
            return new MessageDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setup_error_base is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWIFIDETAILSAURA: {
          if("layout/activity_wifi_details_aura_0".equals(tag)) {
            return new WifiSetupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_wifi_details_aura is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETDATE: {
          if("layout/bottom_sheet_date_0".equals(tag)) {
            return new DatePickerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_date is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETLIST: {
          if("layout/bottom_sheet_list_0".equals(tag)) {
            return new ToolbarRecyclerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_list is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETMAIN: {
          if("layout/bottom_sheet_main_0".equals(tag)) {
            return new BottomSheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_main is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETPARTNERDEVICE: {
          if("layout/bottom_sheet_partner_device_0".equals(tag)) {
            return new LoaderButtonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_partner_device is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETSELECTDEVICE: {
          if("layout/bottom_sheet_select_device_0".equals(tag)) {
            return new AuraHomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_select_device is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETTIME: {
          if("layout/bottom_sheet_time_0".equals(tag)) {
            return new TimePickerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_time is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETTRANSFER: {
          if("layout/bottom_sheet_transfer_0".equals(tag)) {
            return new TransferBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_transfer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAURALIST: {
          if("layout/fragment_aura_list_0".equals(tag)) {
            return new AuraListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_aura_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAURASCANNER: {
          if("layout/fragment_aura_scanner_0".equals(tag)) {
            return new BarcodeScanBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_aura_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICERESET: {
          if("layout/fragment_device_reset_0".equals(tag)) {
            return new DeviceResetFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_reset is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICES: {
          if("layout/fragment_devices_0".equals(tag)) {
            return new DevicesFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICESSUMMARY: {
          if("layout/fragment_devices_summary_0".equals(tag)) {
            return new DevicesSummaryFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_devices_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSIGHTS: {
          if("layout/fragment_insights_0".equals(tag)) {
            return new InsightsFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_insights is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAURADEVICEDETAILS: {
          if("layout/item_aura_device_details_0".equals(tag)) {
            return new AuraDeviceDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_aura_device_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONNECTIONTYPE: {
          if("layout/item_connection_type_0".equals(tag)) {
            return new ConnectionTypeItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_connection_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMPORTDEVICE: {
          if("layout/item_import_device_0".equals(tag)) {
            return new ImportDeviceItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_import_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTBOTTOMSHEET: {
          if("layout/item_list_bottom_sheet_0".equals(tag)) {
            return new ItemListBottomSheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_list_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARTNERDEVICE: {
          if("layout/item_partner_device_0".equals(tag)) {
            return new PartnerDeviceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_partner_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRECHECK: {
          if("layout/item_pre_check_0".equals(tag)) {
            return new PreCheckBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_pre_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSCANNERLIST: {
          if("layout/item_scanner_list_0".equals(tag)) {
            return new ScannerItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_scanner_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALCONTACTSUPPORT: {
          if("layout/modal_contact_support_0".equals(tag)) {
            return new SupportFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for modal_contact_support is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALCONTACTSUPPORTSUCCESS: {
          if("layout/modal_contact_support_success_0".equals(tag)) {
            return new InfoDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for modal_contact_support_success is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARCENTERTEXT: {
          if("layout/toolbar_center_text_0".equals(tag)) {
            return new ToolbarCenterTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_center_text is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARCENTERTEXTICON: {
          if("layout/toolbar_center_text_icon_0".equals(tag)) {
            return new ToolbarIconBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_center_text_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARCENTERTEXTMENUTEXT: {
          if("layout/toolbar_center_text_menu_text_0".equals(tag)) {
            return new ToolbarMenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_center_text_menu_text is invalid. Received: " + tag);
        }
        // This is the last case, and its constant, 40, is also the number of table entries, so a
        // new layout would take 41.
        case  LAYOUT_VIEWEMPTYDEVICE: {
          if("layout/view_empty_device_0".equals(tag)) {
            return new EmptyDeviceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_empty_device is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the id is not in the table, since every found id returns or throws inside
    // the switch.
    return null;
  }

  /**
   * This overload takes several root views. It checks the input and the first root's tag the same
   * way as the single-view method, but it has no per-layout cases, so it returns null for every
   * input that does not throw.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. This also keeps the views[0] read
    // below from failing with an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same table lookup as the single-view method, where 0 means the id is unknown.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is read; tags on any other roots are never checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // As in the single-view method, a known layout with no tag on its first root is treated as
        // an error, not as a miss.
        throw new RuntimeException("view must have a tag");
      }
      // No layout here is bound from multiple root views.
    }
    // Returned both for unknown ids and for known ids whose first root carries a tag.
    return null;
  }

  /**
   * The app binds no view by its tag alone (DataBindingUtil.bind(View) is not used), so no tag is
   * looked up here.
   */
  @Override
  public int getLayoutId(String tag) {
    // 0 is the value for no layout, the same sentinel the lookup table yields for a missing id. It
    // is returned for every tag, including null.
    return 0;
  }

  /** The layouts declare no binding variables, so there are no BR ids to name. */
  @Override
  public String convertBrIdToString(int localId) {
    // null is returned for every localId, so no BR id ever gets a name from this mapper.
    return null;
  }
}
