/*
 * Runs the device-setup scanning screen, where a bottom navigation switches between a QR scanner
 * fragment and a device list fragment. Both fragments sit in one container and are swapped with
 * hide and show. onCreate binds the layout and reads the connection type, then initialize injects,
 * builds AuraDeviceViewModel, sets up the fragments and subscribes to the view model's streams.
 * Those streams drive the loader, the error snackbar, the stored requestType, list reloads and the
 * scanner's success view. A failed request is retried on resume or when the no-internet prompt
 * closes, but only after onSettingsClicked has set refreshPending; openNextScreen routes to the
 * Wi-Fi step or to the building or device-details step.
 */
package com.ixlevik.air.ui.setup.aura.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.databinding.MainBindingBase;
import com.ixlevik.air.di.core.FragmentInjectable;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModel;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.ixlevik.air.ui.setup.aura.main.WiFiDetailsActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.uhooair.biz.R;

import dagger.android.AndroidInjection;
import javax.inject.Inject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * The transfer callback is used to reload pending devices, and the no-internet listener is used to
 * retry the last request.
 */
public final class ScannerActivity extends BaseActivity implements FragmentInjectable, TransferDeviceSheet.TransferCallback, NetworkStateLiveData.NoInternetListener
{
  public static final ScannerActivity.ScannerActivityCompanion companion = new ScannerActivity.ScannerActivityCompanion((DefaultConstructorMarker) null);
  /**
   * Filled during initialize by AndroidInjection.inject, which runs just before initialize reads
   * it; if it is still null there, initialize throws instead of building the view model.
   */
  @Inject
  public ViewModelProvider.Factory viewModelFactory;
  public AuraDeviceViewModel viewModel;
  private MainBindingBase binding;
  private QrScannerFragment scanFragment;
  private AuraListFragment deviceListFragment;
  /**
   * Holds whichever of the two fragments is on screen. The tab methods hide it before showing the
   * other one, so setupFragments must set it before any tab switch.
   */
  private Fragment currentFragment;
  private ConnectionTypeActivity.ConnectionType connectionType;
  private final FragmentManager fragmentManager;
  private AuraDevice selectedDevice;
  /**
   * Set when the user opens settings from the error prompt. retryPendingRequest clears it after
   * one use, so a plain resume without that step does not refetch.
   */
  private boolean refreshPending;
  /**
   * Holds the ordinal of the ApiRequestType last sent by the view model's action stream. It
   * selects what retryPendingRequest refetches and is passed to the error snackbar.
   */
  private int requestType;
  private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener;

  /**
   * Only takes the fragment manager and builds the navigation listener; views, injection and
   * fragments wait until onCreate.
   */
  public ScannerActivity() {
    FragmentManager supportFragmentManager = this.getSupportFragmentManager();
    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
    this.fragmentManager = supportFragmentManager;
    this.navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public final boolean onNavigationItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Returning true lets the tapped item become selected; an unknown item id returns false
        // and leaves the selection as it was.
        switch (item.getItemId()) {
          case R.id.navigation_list:
            ScannerActivity.this.showListTab();
            return true;
          case R.id.navigation_scan:
            ScannerActivity.this.showScanTab();
            return true;
          default:
            return false;
        }
      }
    };
  }

  /**
   * After recreation the fragment manager already holds both fragments under the tags "1" and "2",
   * so they are reused instead of being added twice. Unless both are found with the expected
   * types, new fragments are created.
   */
  private final void setupFragments() {
    Fragment restoredScan = this.fragmentManager.findFragmentByTag("1");
    Fragment restoredList = this.fragmentManager.findFragmentByTag("2");
    if (restoredScan instanceof QrScannerFragment && restoredList instanceof AuraListFragment) {
      this.scanFragment = (QrScannerFragment) restoredScan;
      this.deviceListFragment = (AuraListFragment) restoredList;
      // Hidden state survives recreation, so a hidden list means the scanner tab was the one on
      // screen.
      this.currentFragment = restoredList.isHidden() ? restoredScan : restoredList;
      return;
    }
    this.scanFragment = QrScannerFragment.Companion.newInstance();
    this.deviceListFragment = AuraListFragment.Factory.newInstance();
    this.currentFragment = this.scanFragment;
    // The list is added hidden first and the scanner is added in its own transaction, so a fresh
    // start shows the scanner while both fragments exist for later hide and show swaps.
    this.fragmentManager.beginTransaction().add(R.id.frame_container, this.deviceListFragment, "2").hide(this.deviceListFragment).commit();
    this.fragmentManager.beginTransaction().add(R.id.frame_container, this.scanFragment, "1").commit();
  }

  /**
   * Needs viewModel to be set, and runs after setupFragments because the device and selection
   * observers call into the fragments.
   */
  private final void observeViewModel() {
    AuraDeviceViewModel model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.getLoading().observe(this, new Observer<Boolean>() {
      @Override
      public final void onChanged(Boolean isLoading) {
        View loader = ScannerActivity.this.binding.loader;
        Intrinsics.checkNotNullExpressionValue(loader, "binding.loader");
        Intrinsics.checkNotNullExpressionValue(isLoading, "it");
        loader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.getError().observe(this, new Observer<Boolean>() {
      @Override
      public final void onChanged(Boolean hasError) {
        Intrinsics.checkNotNullExpressionValue(hasError, "it");
        // requestType holds the latest action code, so the snackbar receives the code of the
        // request that ran last.
        if (hasError) {
          ScannerActivity.this.showSnackbarWithCallback(ScannerActivity.this.requestType, ScannerActivity.this.binding.loader, ScannerActivity.this);
        } else {
          ScannerActivity.this.dismissSnackbar();
        }
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.getAction().observe(this, new Observer<Integer>() {
      @Override
      public final void onChanged(Integer action) {
        Intrinsics.checkNotNullExpressionValue(action, "it");
        // The value is only stored here; it is read later by the error observer and by
        // retryPendingRequest.
        ScannerActivity.this.requestType = action;
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    // The message text is not shown here; any error message just hides the loader.
    model.getErrorMessage().observe(this, new Observer<String>() {
      @Override
      public final void onChanged(String message) {
        View loader = ScannerActivity.this.binding.loader;
        Intrinsics.checkNotNullExpressionValue(loader, "binding.loader");
        loader.setVisibility(View.GONE);
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.getDevices().observe(this, new Observer<List<AuraDevice>>() {
      @Override
      public final void onChanged(List<AuraDevice> devices) {
        this.onDevicesChanged(devices);
      }

      // The new list itself is not used: the selection is cleared and the list fragment reloads
      // its own data.
      public final void onDevicesChanged(List<AuraDevice> devices) {
        ScannerActivity.this.setSelectedDevice(null);
        ScannerActivity.this.refreshList();
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.getSelectedDevice().observe(this, new Observer<AuraDevice>() {
      @Override
      public final void onChanged(AuraDevice device) {
        QrScannerFragment scan = ScannerActivity.this.scanFragment;
        // A selection that arrives before the scanner fragment exists is skipped.
        if (scan != null) {
          Intrinsics.checkNotNullExpressionValue(device, "it");
          scan.showScanSuccess(device);
        }
      }
    });
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    // Starts the first load of pending devices after every observer is registered.
    model.fetchPendingDevices();
  }

  /**
   * Order matters here. The listener goes on the bottom navigation, injection fills
   * viewModelFactory, the view model is built from it, and then the fragments and observers are
   * set up. Needs binding, so onCreate sets it first.
   */
  private final void initialize() {
    MainBindingBase binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    BottomNavigationView bottomNavigation = binding.bottomNavigation;
    Intrinsics.checkNotNullExpressionValue(bottomNavigation, "binding.scanBottomNavigation");
    // A null tint list keeps the menu icons in their own drawable colors instead of tinting them.
    bottomNavigation.setItemIconTintList(null);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    binding.bottomNavigation.setOnNavigationItemSelectedListener(this.navigationListener);
    AndroidInjection.inject(this);
    ViewModelProvider.Factory factory = this.viewModelFactory;
    if (factory == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
    }

    // ViewModelProvider hands back the same AuraDeviceViewModel instance for this activity across
    // configuration changes.
    ViewModel model = (new ViewModelProvider(this, factory)).get(AuraDeviceViewModel.class);
    Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this, factory)[T::class.java]");
    this.viewModel = (AuraDeviceViewModel) model;
    this.setupFragments();
    this.observeViewModel();
  }

  /**
   * Acts once per refreshPending flag. If the last action code was the ordinal of
   * GET_PENDING_DEVICES, pending devices are fetched again. For GET_DEVICE_STATUS the status is
   * refetched only while a device is selected. Any other code just clears the flag.
   */
  private final void retryPendingRequest() {
    if (this.refreshPending) {
      this.refreshPending = false;
      int currentRequestType = this.requestType;
      AuraDeviceViewModel model;
      if (currentRequestType == ApiRequestType.GET_PENDING_DEVICES.ordinal()) {
        model = this.viewModel;
        if (model == null) {
          Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.fetchPendingDevices();
      } else if (currentRequestType == ApiRequestType.GET_DEVICE_STATUS.ordinal() && this.selectedDevice != null) {
        model = this.viewModel;
        if (model == null) {
          Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        AuraDevice device = this.selectedDevice;
        Intrinsics.checkNotNull(device);
        model.fetchDeviceStatus(device);
      }
    }

  }

  @Override
  public void onSettingsClicked(int requestCode) {
    this.refreshPending = true;
  }

  /**
   * Null when the launching intent carried no extra_connection_type.
   */
  public final ConnectionTypeActivity.ConnectionType getConnectionType() {
    return this.connectionType;
  }

  public final AuraDeviceViewModel getViewModel() {
    AuraDeviceViewModel model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    return model;
  }

  /**
   * For Wi-Fi, starts WiFiDetailsActivity with request code 1100 and passes the target Wi-Fi extra
   * through, as null if it is absent. Any other type, including null, closes this screen and opens
   * the next step.
   */
  public final void openNextScreen() {
    if (this.connectionType == ConnectionTypeActivity.ConnectionType.WIFI) {
      Intent wifiIntent = new Intent(this, WiFiDetailsActivity.class);
      Intent intent = this.getIntent();
      Intrinsics.checkNotNullExpressionValue(intent, "intent");
      Bundle extras = intent.getExtras();
      String targetWifi = extras != null ? extras.getString("extra_target_wifi") : null;
      wifiIntent.putExtra("extra_target_wifi", targetWifi);
      this.startActivityForResult(wifiIntent, 1100);
    } else {
      // Calls the superclass directly, so the tab-switching onBackPressed override is skipped and
      // this screen closes.
      super.onBackPressed();
      UhooApp app = this.getUhooApp();
      Intrinsics.checkNotNullExpressionValue(app, "app");
      SessionStore cache = app.getSessionStore();
      Intrinsics.checkNotNullExpressionValue(cache, "app.cache");
      User user = cache.getUser();
      Intrinsics.checkNotNullExpressionValue(user, "app.cache.currUser");
      // Users whose role is neither USER nor DEVICE_DATA go on to pick a building; users with
      // either of those two roles go straight to device details.
      if (user.getUserRole() != User.UserRole.USER) {
        app = this.getUhooApp();
        Intrinsics.checkNotNullExpressionValue(app, "app");
        cache = app.getSessionStore();
        Intrinsics.checkNotNullExpressionValue(cache, "app.cache");
        user = cache.getUser();
        Intrinsics.checkNotNullExpressionValue(user, "app.cache.currUser");
        if (user.getUserRole() != User.UserRole.DEVICE_DATA) {
          Intent buildingIntent = new Intent(this, SelectBuildingActivity.class);
          this.startActivity(buildingIntent);
          return;
        }
      }

      Intent detailsIntent = new Intent(this, DeviceDetailsActivity.class);
      this.startActivity(detailsIntent);
    }

  }

  public final void setSelectedDevice(AuraDevice device) {
    this.selectedDevice = device;
  }

  /**
   * Checks the list menu item, pauses the scanner, swaps the visible fragment and reloads the
   * list. currentFragment and deviceListFragment must already be set, or the not-null checks
   * throw.
   */
  public final void showListTab() {
    MainBindingBase binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    BottomNavigationView bottomNavigation = binding.bottomNavigation;
    Intrinsics.checkNotNullExpressionValue(bottomNavigation, "binding.scanBottomNavigation");
    MenuItem listItem = bottomNavigation.getMenu().findItem(R.id.navigation_list);
    Intrinsics.checkNotNullExpressionValue(listItem, "binding.scanBottomNaviga\u2026tem(R.id.navigation_list)");
    listItem.setChecked(true);
    QrScannerFragment scan = this.scanFragment;
    if (scan != null) {
      // Hiding a fragment does not change its lifecycle state, so the scanner's pause handling is
      // called directly while the list is shown.
      scan.onPause();
    }

    FragmentManager manager = this.fragmentManager;
    Fragment current = this.currentFragment;
    Intrinsics.checkNotNull(current);
    FragmentTransaction transaction = manager.beginTransaction().hide(current);
    AuraListFragment listFragment = this.deviceListFragment;
    Intrinsics.checkNotNull(listFragment);
    transaction.show(listFragment).commit();
    this.currentFragment = listFragment;
    this.refreshList();
  }

  /**
   * Mirrors showListTab: it resumes the scanner by calling its onResume directly, shows it, and
   * then restarts scanning with false.
   */
  public final void showScanTab() {
    MainBindingBase binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    BottomNavigationView bottomNavigation = binding.bottomNavigation;
    Intrinsics.checkNotNullExpressionValue(bottomNavigation, "binding.scanBottomNavigation");
    MenuItem scanItem = bottomNavigation.getMenu().findItem(R.id.navigation_scan);
    Intrinsics.checkNotNullExpressionValue(scanItem, "binding.scanBottomNaviga\u2026tem(R.id.navigation_scan)");
    scanItem.setChecked(true);
    QrScannerFragment scan = this.scanFragment;
    if (scan != null) {
      scan.onResume();
    }

    FragmentManager manager = this.fragmentManager;
    Fragment current = this.currentFragment;
    Intrinsics.checkNotNull(current);
    FragmentTransaction transaction = manager.beginTransaction().hide(current);
    QrScannerFragment shownFragment = this.scanFragment;
    Intrinsics.checkNotNull(shownFragment);
    transaction.show(shownFragment).commit();
    this.currentFragment = shownFragment;
    scan = this.scanFragment;
    if (scan != null) {
      scan.restartScanning(false);
    }

  }

  /**
   * Example: a count of 3 shows a green badge reading 3 on the list tab, while 0 or a negative
   * count hides it. The badge is created on first use in both cases.
   */
  public final void updateBadge(int count) {
    MainBindingBase binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(R.id.navigation_list);
    if (count > 0) {
      Intrinsics.checkNotNullExpressionValue(badge, "badge");
      badge.setVisible(true);
      badge.setBackgroundColor(ContextCompat.getColor(this, R.color.sensorGreen));
      badge.setNumber(count);
    } else {
      Intrinsics.checkNotNullExpressionValue(badge, "badge");
      badge.setVisible(false);
    }

  }

  /**
   * Does nothing until setupFragments has created the list fragment.
   */
  public final void refreshList() {
    AuraListFragment listFragment = this.deviceListFragment;
    if (listFragment != null) {
      listFragment.reloadDevices();
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1100 is the code openNextScreen uses for the Wi-Fi step. A successful result closes this
    // screen as well, while a cancel leaves the scanner open.
    if (requestCode == 1100 && resultCode == RESULT_OK) {
      super.onBackPressed();
    }

  }

  /**
   * Back from the list tab returns to the scanner tab; only back from the scanner tab leaves the
   * screen.
   */
  @Override
  public void onBackPressed() {
    MainBindingBase binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    BottomNavigationView bottomNavigation = binding.bottomNavigation;
    Intrinsics.checkNotNullExpressionValue(bottomNavigation, "binding.scanBottomNavigation");
    if (bottomNavigation.getSelectedItemId() == R.id.navigation_scan) {
      super.onBackPressed();
    } else {
      this.showScanTab();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // binding must be set before initialize, which reads it for the bottom navigation.
    ViewDataBinding contentBinding = DataBindingUtil.setContentView(this, R.layout.activity_scanner);
    Intrinsics.checkNotNullExpressionValue(contentBinding, "DataBindingUtil.setConte\u2026.layout.activity_scanner)");
    this.binding = (MainBindingBase) contentBinding;
    // Null when the extra is missing, and openNextScreen then takes its non-Wi-Fi path.
    this.connectionType = (ConnectionTypeActivity.ConnectionType) this.getIntent().getSerializableExtra("extra_connection_type");
    this.initialize();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Retries only if onSettingsClicked set refreshPending before the user left the screen.
    this.retryPendingRequest();
  }

  /**
   * Fetches pending devices again when a transfer is requested from the sheet.
   */
  @Override
  public void onTransferRequested() {
    AuraDeviceViewModel model = this.viewModel;
    if (model == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    }

    model.fetchPendingDevices();
  }

  /**
   * Shares the retry path with onResume, and does nothing unless refreshPending is set.
   */
  @Override
  public void onNoInternetDismissed(int requestCode) {
    this.retryPendingRequest();
  }

  public static final class ScannerActivityCompanion {
    private ScannerActivityCompanion() {
    }

    public ScannerActivityCompanion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
