/*
 * Lets the user give a batch of Aura devices, taken from the session store's device cache, a name,
 * a room type and a floor before they are imported into a building. onCreate prefills each cached
 * device from the latest data snapshot, copies the cache into the local devices list and asks the
 * view model for room types. When the room types arrive, the spinners and the per-device list
 * adapter are built. A shared listener turns spinner choices into naming, numbering, room type and
 * floor state, and the apply button writes that state to the devices. The Import menu copies the
 * edits back onto the cached devices by MAC address and opens ImportDeviceActivity.
 */
package com.ixlevik.air.ui.setup.aura.building;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.LabeledCount;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.databinding.ActivityDeviceDetailsBinding;
import com.ixlevik.air.app.wifi.NoInternetListener;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.device.viewmodel.DeviceEditViewModel;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import dagger.android.AndroidInjection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class DeviceDetailsActivity extends BaseActivity implements NoInternetListener {

  public static final DeviceDetailsActivity.Companion Companion = new DeviceDetailsActivity.Companion(null);
  /**
   * Per-device list adapter. It is created only when room types arrive, and applyToDevices
   * notifies it, so applying needs that load to have finished.
   */
  private DeviceDetailsAdapter deviceAdapter;
  /**
   * Lazily created cache of views that findView has looked up.
   */
  private HashMap<Integer, View> viewCache;
  /**
   * Set by AndroidInjection in onCreate. It must be set before the ViewModelProvider there uses
   * it.
   */
  public ViewModelProvider.Factory viewModelFactory;
  public DeviceEditViewModel viewModel;
  /**
   * Last action code published by the view model. resumePendingAction compares it with the
   * GET_ROOM_TYPES ordinal to decide what to retry.
   */
  private int requestCode;
  /**
   * Set when the user opens settings from the no-internet notice. It is consumed once, on resume
   * or on dismissal.
   */
  private boolean waitingForResult;
  private ActivityDeviceDetailsBinding binding;
  private Building building;
  private ArrayAdapter<String> deviceNameAdapter;
  private ArrayAdapter<String> roomTypeAdapter;
  /**
   * Index into roomTypeNames. It lines up with the room type spinner because that spinner's
   * adapter is backed by the roomTypeNames list itself.
   */
  private int roomTypePosition;
  private ArrayAdapter<String> numberAdapter;
  private ArrayAdapter<String> floorAdapter;
  /**
   * Index into floors. It lines up with the floor spinner because floorNames is built from floors
   * in the same order.
   */
  private int floorPosition;
  /**
   * Devices being edited, filled in onCreate from the session store cache after loadDeviceDetails
   * has prefilled them.
   */
  private final List<AuraDevice> devices = new ArrayList<>();
  private DeviceDetailsActivity.NamingMode namingMode = DeviceDetailsActivity.NamingMode.PREFIX;
  private final List<RoomType> roomTypes = new ArrayList<>();
  private final List<String> roomTypeNames = new ArrayList<>();
  private NumberingMode numberingMode = NumberingMode.INCREMENT;
  private final List<LabeledCount> floors = new ArrayList<>();
  private final List<String> floorNames = new ArrayList<>();
  /**
   * Item lists handed to the per-device adapter. Each starts with an empty entry ahead of the
   * names or labels.
   */
  private List<String> roomTypeItems = new ArrayList<>();
  private List<String> floorItems = new ArrayList<>();
  /**
   * Shared by all four spinners and dispatched on the spinner's view id. Naming and numbering
   * modes are found by matching the selected label with each enum constant's text, which
   * configureSpinners sets from string resources, so the spinner labels and the enum texts must
   * come from the same place.
   */
  private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      String selected = parent.getItemAtPosition(position).toString();
      switch (parent.getId()) {
        case R.id.deviceNameSpinner: {
          NamingMode mode = null;
          for (NamingMode candidate : NamingMode.values()) {
            if (Intrinsics.areEqual(candidate.getText(), selected)) {
              mode = candidate;
              break;
            }
          }
          // A label that matches no mode falls back to NONE, which hides the prefix and
          // start-number fields.
          namingMode = mode == null ? NamingMode.NONE : mode;
          updatePrefixVisibility();
          break;
        }
        case R.id.floorNumberSpinner:
          floorPosition = position;
          break;
        case R.id.numberSpinner: {
          NumberingMode mode = null;
          for (NumberingMode candidate : NumberingMode.values()) {
            if (Intrinsics.areEqual(candidate.getText(), selected)) {
              mode = candidate;
              break;
            }
          }
          // A label that matches no mode falls back to counting up.
          numberingMode = mode == null ? NumberingMode.INCREMENT : mode;
          updateNumberingStart();
          break;
        }
        case R.id.roomTypeSpinner:
          roomTypePosition = position;
          break;
        default:
          break;
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Returns the view for an id through the cache, so each found view is looked up with
   * findViewById only once. A missing view yields null and is looked up again on the next call.
   */
  public View findView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }

    View view = this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * Resets the start number for the current mode: counting up starts at 1, and counting down
   * starts at the device count, so 5 devices are numbered 5, 4, 3, 2, 1. The watcher revalidates
   * only while the field has focus, so text set by code is not checked through it; the explicit
   * updateApplyButton call at the end covers that case.
   */
  private void updateNumberingStart() {
    switch (this.numberingMode) {
      case INCREMENT:
        this.binding.fromEt.setText("1");
        break;
      case DECREMENT:
        this.binding.fromEt.setText(String.valueOf(this.devices.size()));
        break;
      default:
        break;
    }

    TextView fromText = this.binding.fromEt;
    fromText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        if (binding.fromEt.hasFocus()) {
          updateApplyButton();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
    this.updateApplyButton();
  }

  /**
   * In PREFIX mode the button needs a prefix that is not blank after trimming and a valid start
   * number; every other mode enables it. Because of the short-circuit, validateStartNumber, and
   * with it the error label, is only evaluated when the prefix is not blank.
   */
  private void updateApplyButton() {
    Button applyButton = this.binding.applyBtn;
    boolean enabled = false;
    if (this.namingMode == DeviceDetailsActivity.NamingMode.PREFIX) {
      AppCompatEditText prefixText = (AppCompatEditText) this.findView(R.id.prefixEt);
      if (StringsKt.trim(String.valueOf(prefixText.getText())).toString().length() > 0 && this.validateStartNumber()) {
        enabled = true;
      }
    } else {
      enabled = true;
    }

    applyButton.setEnabled(enabled);
  }

  /**
   * Preselects the room type whose label is exactly "Office Space", so the lookup depends on that
   * name being present in the loaded list.
   */
  private void updateRoomTypeSelection() {
    this.roomTypeAdapter.notifyDataSetChanged();
    int position = this.roomTypeAdapter.getPosition("Office Space");
    this.binding.roomTypeSpinner.setSelection(position);
  }

  /**
   * Called on resume and when the no-internet notice is dismissed. The flag is cleared first so
   * the retry happens once, and only a failed room type load is retried.
   */
  private void resumePendingAction() {
    if (this.waitingForResult) {
      this.waitingForResult = false;
      if (this.requestCode == ApiRequestType.GET_ROOM_TYPES.ordinal()) {
        this.viewModel.loadRoomTypes();
      }
    }
  }

  /**
   * Names each device by the current mode and gives it the selected room type and floor. For
   * example, prefix "Room", start 3 and three devices give Room3, Room4, Room5 when counting up,
   * and Room3, Room2, Room1 when counting down. Skipped devices do not use up a number, because
   * the skip comes before the counter changes.
   */
  private void applyToDevices(boolean newDevicesOnly) {
    int number = 0;
    try {
      AppCompatEditText fromText = (AppCompatEditText) this.findView(R.id.fromEt);
      number = Integer.parseInt(String.valueOf(fromText.getText()));
    } catch (Exception e) {
      // a blank or invalid start number leaves numbering at 0
    }

    for (AuraDevice device : this.devices) {
      if (newDevicesOnly && device.getStatusCodeEnum() != AuraDevice.StatusCode.NEW) {
        continue;
      }

      switch (this.namingMode) {
        case MAC: {
          String macAddress = device.getMacAddress();
          // MAC names are upper-cased with the default locale, and a device without an address is
          // named "-".
          String name = macAddress != null ? macAddress.toUpperCase(Locale.getDefault()) : "-";
          device.setDeviceName(name);
          break;
        }
        case PREFIX: {
          AppCompatEditText prefixText = (AppCompatEditText) this.findView(R.id.prefixEt);
          device.setDeviceName("" + prefixText.getText() + number);
          if (this.numberingMode == NumberingMode.INCREMENT) {
            number++;
          } else {
            number--;
          }
          break;
        }
        case NONE:
          device.setDeviceName("");
          break;
        default:
          break;
      }

      // Room type and floor are applied to every processed device, whatever the naming mode. The
      // floor is stored as the selected entry's count in text form.
      device.setRoomType(this.roomTypeNames.get(this.roomTypePosition));
      device.setFloor(String.valueOf(this.floors.get(this.floorPosition).getCount()));
    }

    this.deviceAdapter.notifyDataSetChanged();
  }

  /**
   * Counting up accepts any start of 0 or more. Counting down needs at least the device count, so
   * 4 devices need a start of 4 or more to end at 1. Blank text, or text that fails to parse
   * (including values beyond int range), shows the current mode's message and returns false;
   * success hides the error label.
   */
  private boolean validateStartNumber() {
    String errorMessage = this.getString(R.string.increment_starting_error);
    if (this.numberingMode == NumberingMode.DECREMENT) {
      errorMessage = this.getString(R.string.decrement_starting_error);
    }

    try {
      AppCompatEditText fromText = this.binding.fromEt;
      boolean valid = false;
      if (StringsKt.trim(String.valueOf(fromText.getText())).toString().length() != 0) {
        if (this.numberingMode == NumberingMode.INCREMENT) {
          valid = Integer.parseInt(String.valueOf(this.binding.fromEt.getText())) >= 0;
        } else {
          // counting down has to leave a number for every device
          valid = Integer.parseInt(String.valueOf(this.binding.fromEt.getText())) >= this.devices.size();
        }
      }

      if (!valid) {
        this.binding.fromErrorTv.setVisibility(View.VISIBLE);
        this.binding.fromErrorTv.setText(errorMessage);
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.binding.fromErrorTv.setVisibility(View.VISIBLE);
      this.binding.fromErrorTv.setText(errorMessage);
      return false;
    }

    this.binding.fromErrorTv.setVisibility(View.GONE);
    return true;
  }

  /**
   * For each cached device, finds the edited device with an equal MAC address (null-aware and
   * case-sensitive) and copies its name, room type and floor onto it. The room type id is looked
   * up by name and is 0 when no room type has that name. Import status and errors are reset so the
   * import screen starts fresh. Cached devices with no matching edit keep their values.
   */
  private void proceedToImport() {
    UhooApp app = this.getUhooApp();
    SessionStore cache = app.getSessionStore();
    for (AuraDevice device : cache.getAuraDevicesCache()) {
      AuraDevice edited = null;
      for (AuraDevice candidate : this.devices) {
        if (Intrinsics.areEqual(candidate.getMacAddress(), device.getMacAddress())) {
          edited = candidate;
          break;
        }
      }

      if (edited != null) {
        device.setDeviceName(edited.getDeviceName());
        device.setRoomType(edited.getRoomType());
        RoomType roomType = null;
        for (RoomType candidate : this.roomTypes) {
          if (Intrinsics.areEqual(candidate.getName(), edited.getRoomType())) {
            roomType = candidate;
            break;
          }
        }

        device.setRoomTypeId(roomType != null ? roomType.getId() : 0);
        device.setFloor(edited.getFloor());
        device.setImportStatus(AuraDevice.ImportStatus.NOT_STARTED);
        device.setImportErrors(new ArrayList<>());
      }
    }

    this.getUhooApp().getSessionStore().getAuraDevicesCache();
    // The result is set and this screen finishes before ImportDeviceActivity starts with the same
    // building extra, so back from the import screen does not return here.
    this.setResult(RESULT_OK, new Intent());
    this.finish();
    Intent intent = new Intent(this, ImportDeviceActivity.class);
    intent.putExtra("extra_building", this.building);
    this.startActivity(intent);
  }

  /**
   * The error observer passes the current action code to the snackbar with this activity as the
   * callback listener, which leads to onSettingsClicked and onNoInternetDismissed.
   */
  private void observeViewModels() {
    this.viewModel.getLoading().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean loading) {
        binding.loader.setVisibility(loading ? View.VISIBLE : View.GONE);
      }
    });
    this.viewModel.getError().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean hasError) {
        if (hasError) {
          int code = getViewModel().getAction().getValue();
          showSnackbarWithCallback(code, binding.loader, DeviceDetailsActivity.this);
        } else {
          dismissSnackbar();
        }
      }
    });
    this.viewModel.getAction().observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(Integer code) {
        requestCode = code;
      }
    });
    this.viewModel.getErrorMessage().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String message) {
        binding.loader.setVisibility(View.GONE);
      }
    });
    // configureSpinners runs before roomTypeNames is refilled. The room type spinner still shows
    // the new names because its ArrayAdapter works on that same list, and updateRoomTypeSelection
    // notifies it.
    this.viewModel.getRoomTypes().observe(this, new Observer<List<? extends RoomType>>() {
      @Override
      public void onChanged(List<? extends RoomType> list) {
        configureSpinners();
        roomTypes.clear();
        roomTypes.addAll(list);
        roomTypeNames.clear();
        Collection<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(roomTypes, 10));
        for (RoomType roomType : roomTypes) {
          names.add(roomType.getName());
        }

        roomTypeNames.addAll(names);
        updateRoomTypeSelection();
        roomTypeItems.add("");
        roomTypeItems.addAll(roomTypeNames);
        floorItems.add("");
        List<LabeledCount> floorList = SensorUtils.getUtcOffsetList();
        Collection<String> floorLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(floorList, 10));
        for (LabeledCount floor : floorList) {
          floorLabels.add(floor.getLabel());
        }

        floorItems.addAll(floorLabels);
        DeviceDetailsActivity activity = DeviceDetailsActivity.this;
        activity.deviceAdapter = new DeviceDetailsAdapter(activity, activity, roomTypeItems, floorItems, devices);
        binding.devicesRecyclerView.setAdapter(deviceAdapter);
      }
    });
    // The load is requested after every observer is attached, so its results reach them.
    this.viewModel.loadRoomTypes();
  }

  /**
   * Keeps the adapter in the field that matches the spinner's id, so other methods can look up
   * positions. Each spinner reports its choices through the shared listener.
   */
  private void setUpSpinner(List<String> items, AppCompatSpinner spinner) {
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_base_input_spinner, items);
    adapter.setDropDownViewResource(R.layout.item_base_spinner_dropdown);
    switch (spinner.getId()) {
      case R.id.deviceNameSpinner:
        this.deviceNameAdapter = adapter;
        break;
      case R.id.floorNumberSpinner:
        this.floorAdapter = adapter;
        break;
      case R.id.numberSpinner:
        this.numberAdapter = adapter;
        break;
      case R.id.roomTypeSpinner:
        this.roomTypeAdapter = adapter;
        break;
      default:
        break;
    }

    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this.spinnerListener);
  }

  /**
   * The title is the building name, or the generic devices string when there is no building or no
   * name. The menu text acts as the Import button, and its enabled state comes from the devices
   * loaded before this is called.
   */
  private void setUpToolbar() {
    this.setSupportActionBar(this.binding.toolbar.toolbar);
    ActionBar actionBar = this.getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar = this.getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar = this.getSupportActionBar();
    actionBar.setHomeAsUpIndicator(R.drawable.menu_back);
    TextView titleView = this.binding.toolbar.txtToolbarTitle;
    Building currentBuilding = this.building;
    String title;
    if (currentBuilding == null || (title = currentBuilding.getBuildingName()) == null) {
      title = this.getString(R.string.devices);
    }

    titleView.setText(title);
    TextView menuTitle = this.binding.toolbar.txtMenuTitle;
    menuTitle.setText(this.getString(R.string.import_lbl));
    this.binding.toolbar.txtMenuTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        proceedToImport();
      }
    });
    this.updateImportMenuEnabled();
  }

  /**
   * Chooses the MAC option's label from the identifier lengths present: both kinds give a combined
   * "MAC / IMEI" label, only IMEIs give IMEI, and anything else gives MAC address. It then sets
   * each enum's display text, which the shared listener matches against.
   */
  private void configureSpinners() {
    this.binding.scrollView.setVisibility(View.VISIBLE);
    // 12 characters: a MAC address
    boolean hasMacAddress = false;
    for (AuraDevice device : this.devices) {
      String macAddress = device.getMacAddress();
      if (macAddress != null && macAddress.length() == 12) {
        hasMacAddress = true;
        break;
      }
    }

    // 15 characters: an IMEI of a device with a SIM
    boolean withSimType = false;
    for (AuraDevice device : this.devices) {
      String macAddress = device.getMacAddress();
      if (macAddress != null && macAddress.length() == 15) {
        withSimType = true;
        break;
      }
    }

    String macLabel;
    if (withSimType && hasMacAddress) {
      macLabel = this.getString(R.string.mac_address) + " / " + this.getString(R.string.imei);
    } else if (withSimType) {
      macLabel = this.getString(R.string.imei);
    } else {
      macLabel = this.getString(R.string.mac_address);
    }

    NamingMode.MAC.setText(macLabel);
    NamingMode.PREFIX.setText(this.getString(R.string.prefix_followed_number));
    NamingMode.NONE.setText(this.getString(R.string.none));
    NamingMode[] namingModes = NamingMode.values();
    List<String> namingOptions = new ArrayList<>(namingModes.length);
    for (NamingMode mode : namingModes) {
      namingOptions.add(mode.getText());
    }

    this.setUpSpinner(namingOptions, this.binding.deviceNameSpinner);
    // Position 1 is PREFIX, following the declaration order MAC, PREFIX, NONE.
    this.binding.deviceNameSpinner.setSelection(1);
    NumberingMode.INCREMENT.setText(this.getString(R.string.increment_starting));
    NumberingMode.DECREMENT.setText(this.getString(R.string.decrement_starting));
    NumberingMode[] numberingModes = NumberingMode.values();
    List<String> numberingOptions = new ArrayList<>(numberingModes.length);
    for (NumberingMode mode : numberingModes) {
      numberingOptions.add(mode.getText());
    }

    this.setUpSpinner(numberingOptions, this.binding.numberSpinner);
    this.setUpSpinner(this.roomTypeNames, this.binding.roomTypeSpinner);
    this.floors.addAll(SensorUtils.getUtcOffsetList());
    Collection<String> floorLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.floors, 10));
    for (LabeledCount floor : this.floors) {
      floorLabels.add(floor.getLabel());
    }

    this.floorNames.addAll(floorLabels);
    this.setUpSpinner(this.floorNames, this.binding.floorNumberSpinner);
    // The floor spinner starts on the entry labelled "1".
    int position = this.floorAdapter.getPosition("1");
    this.binding.floorNumberSpinner.setSelection(position);
    TextView prefixText = this.binding.prefixEt;
    prefixText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        updateApplyButton();
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
    // When any device is already registered, a dialog asks whether to apply to all devices or to
    // new ones only; otherwise the choices go to every device without asking.
    this.binding.applyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean hasRegistered = false;
        for (AuraDevice device : devices) {
          if (device.getStatusCodeEnum() == AuraDevice.StatusCode.REGISTERED) {
            hasRegistered = true;
            break;
          }
        }

        if (hasRegistered) {
          DeviceDetailsActivity activity = DeviceDetailsActivity.this;
          activity.showDialogWithResources(false, null, activity.getString(R.string.apply_to_all_confirmation), null, R.string.yes, R.string.new_devices_only, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // the negative button applies to new devices only
              applyToDevices(which == DialogInterface.BUTTON_NEGATIVE);
            }
          });
        } else {
          applyToDevices(false);
        }
      }
    });
  }

  /**
   * PREFIX shows the prefix and start fields and refills the prefix with a default string
   * resource, which fires the prefix watcher. Other modes hide both fields.
   */
  private void updatePrefixVisibility() {
    switch (this.namingMode) {
      case PREFIX:
        this.binding.prefixLayout.setVisibility(View.VISIBLE);
        this.binding.numberFromLayout.setVisibility(View.VISIBLE);
        this.binding.prefixEt.setText(this.getString(R.string.uHooAura));
        break;
      default:
        this.binding.prefixLayout.setVisibility(View.GONE);
        this.binding.numberFromLayout.setVisibility(View.GONE);
        break;
    }

    this.updateApplyButton();
  }

  /**
   * Only records that settings were opened; the retry happens in onResume through
   * resumePendingAction.
   */
  @Override
  public void onSettingsClicked(int code) {
    this.waitingForResult = true;
  }

  /**
   * Enables Import only when every device reports itself completed. An empty device list leaves it
   * enabled.
   */
  public final void updateImportMenuEnabled() {
    TextView menuTitle = this.binding.toolbar.txtMenuTitle;
    boolean hasIncomplete = false;
    for (AuraDevice device : this.devices) {
      if (!device.isCompleted()) {
        hasIncomplete = true;
        break;
      }
    }

    menuTitle.setEnabled(!hasIncomplete);
  }

  /**
   * Prefills a device from the latest data snapshot by matching MAC addresses, ignoring case. It
   * copies the matched device's name, room name and floor, using empty strings for anything
   * missing, so a floor of 3 becomes "3". With no snapshot, all three fields are blanked.
   */
  public final void loadDeviceDetails(AuraDevice aura) {
    UhooApp app = this.getUhooApp();
    SessionStore cache = app.getSessionStore();
    LatestDataV2 latestData = cache.getLatestDataV2();
    String floor = "";
    if (latestData != null) {
      DeviceV2 match = null;
      for (DeviceV2 device : this.getUhooApp().getSessionStore().getLatestDataV2().getDevices()) {
        if (StringsKt.equals(device.getMacAddress(), aura.getMacAddress(), true)) {
          match = device;
          break;
        }
      }

      String name;
      if (match == null || (name = match.getName()) == null) {
        name = "";
      }

      aura.setDeviceName(name);
      String roomName;
      if (match == null || (roomName = match.getRoomName()) == null) {
        roomName = "";
      }

      aura.setRoomType(roomName);
      if (match != null) {
        Integer floorNumber = match.getFloor();
        if (floorNumber != null) {
          floor = String.valueOf(floorNumber.intValue());
        }
      }

      aura.setFloor(floor);
      return;
    }

    aura.setDeviceName("");
    aura.setRoomType("");
    aura.setFloor("");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewDataBinding contentBinding = DataBindingUtil.setContentView(this, R.layout.activity_device_details);
    this.binding = (ActivityDeviceDetailsBinding) contentBinding;
    this.building = (Building) this.getIntent().getSerializableExtra("extra_building");
    for (AuraDevice device : this.getUhooApp().getSessionStore().getAuraDevicesCache()) {
      this.loadDeviceDetails(device);
    }

    this.devices.addAll(this.getUhooApp().getSessionStore().getAuraDevicesCache());
    this.setUpToolbar();
    AndroidInjection.inject(this);
    ViewModel model = new ViewModelProvider(this, this.viewModelFactory).get(DeviceEditViewModel.class);
    this.viewModel = (DeviceEditViewModel) model;
    this.observeViewModels();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button; other items go to the default handling.
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }

    super.onBackPressed();
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.resumePendingAction();
  }

  public final DeviceEditViewModel getViewModel() {
    return this.viewModel;
  }

  @Override
  public void onNoInternetDismissed(int code) {
    this.resumePendingAction();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Naming choices whose display text can be changed and is replaced by localized labels in
   * configureSpinners. Enum constants are shared across the process, so that text carries over to
   * later instances of this screen. Declaration order sets the spinner order.
   */
  public enum NamingMode {
    MAC("MAC"),
    PREFIX("PREFIX"),
    NONE("NONE");

    private String text;

    NamingMode(String text) {
      this.text = text;
    }

    public final String getText() {
      return this.text;
    }

    public final void setText(String text) {
      this.text = text;
    }
  }

  /**
   * Numbering directions for prefix naming. Their display texts are replaced by localized labels
   * in configureSpinners, and the shared listener matches the selected label against them.
   */
  public enum NumberingMode {
    INCREMENT("INCREMENT"),
    DECREMENT("DECREMENT");

    private String text;

    NumberingMode(String text) {
      this.text = text;
    }

    public final String getText() {
      return this.text;
    }

    public final void setText(String text) {
      this.text = text;
    }
  }
}
