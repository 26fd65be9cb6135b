/*
 * Builds the app's object graph from one UhooApp instance: a memoized OkHttpClient, Gson and
 * Retrofit feed two memoized API services, then repositories and view models that are not cached
 * here, and finally one shared ViewModelFactory keyed by view model class. The Builder takes the
 * app, and the constructor runs initialize, which assigns every provider field in a fixed order
 * because later statements read fields set by earlier ones. inject(UhooApp) gives the app a
 * dispatcher keyed by twelve screen classes. Injecting a screen creates a small per-screen
 * injector that usually sets the shared ViewModelFactory on it.
 */
package com.ixlevik.air.di;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.UhooApp_MembersInjector;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.device.repository.AuraDeviceRepository;
import com.ixlevik.air.device.repository.AuraDeviceRepositoryFactory;
import com.ixlevik.air.device.repository.BuildingRepository;
import com.ixlevik.air.device.repository.BuildingRepositoryFactory;
import com.ixlevik.air.device.repository.ContractorRequest;
import com.ixlevik.air.device.repository.ContractorRequestFactory;
import com.ixlevik.air.device.repository.DeviceDataRequest;
import com.ixlevik.air.device.repository.DeviceDataRequestFactory;
import com.ixlevik.air.device.repository.DeviceRegistrationRepository;
import com.ixlevik.air.device.repository.DeviceRegistrationRepositoryFactory;
import com.ixlevik.air.device.repository.DeviceRepository;
import com.ixlevik.air.device.repository.DeviceRepositoryFactory;
import com.ixlevik.air.device.repository.SensorDataRepository;
import com.ixlevik.air.device.repository.SensorDataRepositoryFactory;
import com.ixlevik.air.device.repository.ServiceRepository;
import com.ixlevik.air.device.repository.ServiceRepositoryFactory;
import com.ixlevik.air.device.repository.TimezoneRequest;
import com.ixlevik.air.device.repository.TimezoneRequestFactory;
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModel;
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModelFactory;
import com.ixlevik.air.device.viewmodel.BuildingViewModel;
import com.ixlevik.air.device.viewmodel.BuildingViewModelFactory;
import com.ixlevik.air.device.viewmodel.BusinessDeviceViewModel;
import com.ixlevik.air.device.viewmodel.BusinessDeviceViewModelFactory;
import com.ixlevik.air.device.viewmodel.DeviceEditViewModel;
import com.ixlevik.air.device.viewmodel.DeviceEditViewModelFactory;
import com.ixlevik.air.device.viewmodel.PartnerDeviceViewModel;
import com.ixlevik.air.device.viewmodel.PartnerDeviceViewModelFactory;
import com.ixlevik.air.device.viewmodel.TimezoneViewModel;
import com.ixlevik.air.device.viewmodel.TimezoneViewModelFactory;
import com.ixlevik.air.di.network.AddNewBuildingInjector;
import com.ixlevik.air.di.network.ApiServiceModule;
import com.ixlevik.air.di.network.ApiServiceProvider;
import com.ixlevik.air.di.network.AuraApiServiceProvider;
import com.ixlevik.air.di.network.DeviceDetailsInjector;
import com.ixlevik.air.di.network.DeviceListFragmentInjector;
import com.ixlevik.air.di.network.DeviceSettingsInjector;
import com.ixlevik.air.di.network.DevicesFragmentInjector;
import com.ixlevik.air.di.network.GsonProvider;
import com.ixlevik.air.di.network.ImportDeviceInjector;
import com.ixlevik.air.di.network.MainActivityInjector;
import com.ixlevik.air.di.network.NetworkModule;
import com.ixlevik.air.di.network.OkHttpClientProvider;
import com.ixlevik.air.di.network.PartnerInjector;
import com.ixlevik.air.di.network.RetrofitProvider;
import com.ixlevik.air.di.network.ScannerActivityInjector;
import com.ixlevik.air.di.network.ScannerFragmentInjector;
import com.ixlevik.air.di.network.SelectBuildingInjector;
import com.ixlevik.air.di.network.StartFragmentInjector;
import com.ixlevik.air.di.core.ViewModelFactory;
import com.ixlevik.air.di.core.ViewModelFactoryProvider;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.main.MainActivityFactoryInjector;
import com.ixlevik.air.ui.main.MainViewModel;
import com.ixlevik.air.ui.main.MainViewModel_Factory;
import com.ixlevik.air.ui.main.devices.DeviceChartViewModel;
import com.ixlevik.air.ui.main.devices.DeviceChartViewModel_Factory;
import com.ixlevik.air.ui.main.devices.DeviceListFragment;
import com.ixlevik.air.ui.main.devices.DevicesFragment;
import com.ixlevik.air.ui.main.devices.ViewModelFactoryInjector;
import com.ixlevik.air.ui.main.insights.HomeViewModel;
import com.ixlevik.air.ui.main.insights.HomeViewModel_Factory;
import com.ixlevik.air.ui.main.insights.InsightsFragment;
import com.ixlevik.air.ui.partner.PartnerBottomSheetDialog;
import com.ixlevik.air.ui.partner.ProviderFactoryHelper;
import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity;
import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity_MembersInjector;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity_MembersInjector;
import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity;
import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity_MembersInjector;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity_MembersInjector;
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;
import com.ixlevik.air.ui.setup.aura.scanner.ScannerFactoryInjector;
import com.ixlevik.air.ui.setup.aura.scanner.TransferDeviceSheet;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;
import com.ixlevik.air.ui.setup.aura.start.StartFactoryInjector;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Instances come only through builder() and Builder.build(), since the constructor is private.
 * Every provider field is null until initialize has run inside that constructor.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Repository and view model provider fields come in pairs, and each view model provider is built
   * over the repository provider declared just before it. Field names don't match the types they
   * hold: this one holds a TimezoneRequest provider.
   */
  private Provider<TimezoneRequest> auraSetupRepositoryProvider;

  private Provider<TimezoneViewModel> auraSetupViewModelProvider;

  private Provider<BuildingRepository> buildingRepositoryProvider;

  private Provider<BuildingViewModel> buildingViewModelProvider;

  private Provider<ContractorRequest> partnerRepositoryProvider;

  private Provider<PartnerDeviceViewModel> partnerViewModelProvider;

  private Provider<DeviceRegistrationRepository> importDeviceRepositoryProvider;

  private Provider<BusinessDeviceViewModel> importDeviceViewModelProvider;

  private Provider<DeviceRepository> deviceDetailsRepositoryProvider;

  private Provider<DeviceEditViewModel> deviceDetailsViewModelProvider;

  /**
   * Nine entries keyed by view model class. None of the nine view model providers is wrapped in
   * DoubleCheck, so this component caches none of the objects they return.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

  /**
   * Wrapped in DoubleCheck, so every screen injector below receives the same ViewModelFactory
   * instance for the life of this component. Its map is fixed when initialize runs and gains no
   * entries later.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Each of the twelve injector factory providers returns a new, stateless subcomponent factory on
   * every get(). They are assigned first in initialize, and getInjectorFactoryMap reads all of
   * them.
   */
  private Provider<MainActivityInjector.Factory> mainFactoryProvider;

  private Provider<ScannerActivityInjector.Factory> scannerFactoryProvider;

  private Provider<SelectBuildingInjector.Factory> selectBuildingFactoryProvider;

  private Provider<AddNewBuildingInjector.Factory> addBuildingFactoryProvider;

  private Provider<DeviceDetailsInjector.Factory> deviceDetailsFactoryProvider;

  private Provider<ImportDeviceInjector.Factory> importDeviceFactoryProvider;

  private Provider<DevicesFragmentInjector.Factory> deviceFragmentFactoryProvider;

  private Provider<DeviceSettingsInjector.Factory> deviceSettingsFactoryProvider;

  private Provider<DeviceListFragmentInjector.Factory> devicesFactoryProvider;

  private Provider<ScannerFragmentInjector.Factory> scannerFragmentFactoryProvider;

  private Provider<StartFragmentInjector.Factory> startFactoryProvider;

  private Provider<PartnerInjector.Factory> partnerFactoryProvider;

  /**
   * Wraps the app passed to the builder and returns that same object on every get(). It is shared
   * by the client, most repositories and most view models.
   */
  private Provider<UhooApp> uhooAppProvider;

  /**
   * Memoized, so there is one OkHttpClient per component, created on first use. Only the Retrofit
   * provider reads it.
   */
  private Provider<OkHttpClient> clientProvider;

  /**
   * Memoized Gson, read only by the Retrofit provider.
   */
  private Provider<Gson> gsonProvider;

  /**
   * Memoized Retrofit. Both UhooApi and AuraDeviceApi are created from it.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Memoized UhooApi, read by six repository factories: main, devices, settings, timezone, partner
   * and details.
   */
  private Provider<UhooApi> apiServiceProvider;

  private Provider<DeviceDataRequest> mainRepositoryProvider;

  private Provider<MainViewModel> mainViewModelProvider;

  private Provider<SensorDataRepository> devicesRepositoryProvider;

  private Provider<DeviceChartViewModel> devicesViewModelProvider;

  private Provider<ServiceRepository> deviceSettingsRepositoryProvider;

  private Provider<HomeViewModel> deviceSettingsViewModelProvider;

  /**
   * Memoized AuraDeviceApi, read by three repository factories: scanner, building and
   * import-device.
   */
  private Provider<AuraDeviceApi> auraApiServiceProvider;

  private Provider<AuraDeviceRepository> scannerRepositoryProvider;

  private Provider<AuraDeviceViewModel> scannerViewModelProvider;

  /**
   * The returned builder must receive application(...) before build(), or build() throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new dispatcher on each call, over a freshly built class-keyed map. The only caller is
   * injectUhooApp, so this happens once per inject(UhooApp).
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjector() {
    // No injectors are bound by string key
    return DispatchingAndroidInjector_Factory.newInstance(getInjectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * The raw Provider casts are needed because each field is typed with its own injector factory
   * interface, while the map value type is Provider<AndroidInjector.Factory<?>>. The unchecked
   * warnings they raise are suppressed.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getInjectorFactoryMap() {
    // Twelve keys, matching the expected size. Guava's builder throws at build() on a duplicate
    // key, so binding a class twice fails here rather than overwriting. The dispatcher looks up
    // the exact runtime class: a DeviceListFragment instance is served by devicesFactoryProvider.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(12)
        .put(MainActivity.class, (Provider) mainFactoryProvider)
        .put(ScannerActivity.class, (Provider) scannerFactoryProvider)
        .put(SelectBuildingActivity.class, (Provider) selectBuildingFactoryProvider)
        .put(AddNewBuildingActivity.class, (Provider) addBuildingFactoryProvider)
        .put(DeviceDetailsActivity.class, (Provider) deviceDetailsFactoryProvider)
        .put(ImportDeviceActivity.class, (Provider) importDeviceFactoryProvider)
        .put(DevicesFragment.class, (Provider) deviceFragmentFactoryProvider)
        .put(InsightsFragment.class, (Provider) deviceSettingsFactoryProvider)
        .put(DeviceListFragment.class, (Provider) devicesFactoryProvider)
        .put(TransferDeviceSheet.class, (Provider) scannerFragmentFactoryProvider)
        .put(SelectDeviceFragment.class, (Provider) startFactoryProvider)
        .put(PartnerBottomSheetDialog.class, (Provider) partnerFactoryProvider)
        .build();
  }

  /**
   * Only providers are created here. The memoized client, Gson, Retrofit, services and
   * ViewModelFactory are built on their first get(), which happens at the earliest during the
   * first screen injection.
   */
  @SuppressWarnings("unchecked")
  private void initialize(NetworkModule networkModule, ApiServiceModule apiServiceModule, UhooApp app) {
    // An anonymous provider defers creating each subcomponent factory until the dispatcher asks
    // for it. Those inner classes reach the outer provider fields through DaggerAppComponent.this.
    this.mainFactoryProvider =
        new Provider<MainActivityInjector.Factory>() {
          @Override
          public MainActivityInjector.Factory get() {
            return new MainSubcomponentFactory();
          }
        };
    this.scannerFactoryProvider =
        new Provider<ScannerActivityInjector.Factory>() {
          @Override
          public ScannerActivityInjector.Factory get() {
            return new ScannerSubcomponentFactory();
          }
        };
    this.selectBuildingFactoryProvider =
        new Provider<SelectBuildingInjector.Factory>() {
          @Override
          public SelectBuildingInjector.Factory get() {
            return new SelectBuildingSubcomponentFactory();
          }
        };
    this.addBuildingFactoryProvider =
        new Provider<AddNewBuildingInjector.Factory>() {
          @Override
          public AddNewBuildingInjector.Factory get() {
            return new AddBuildingSubcomponentFactory();
          }
        };
    this.deviceDetailsFactoryProvider =
        new Provider<DeviceDetailsInjector.Factory>() {
          @Override
          public DeviceDetailsInjector.Factory get() {
            return new DeviceDetailsSubcomponentFactory();
          }
        };
    this.importDeviceFactoryProvider =
        new Provider<ImportDeviceInjector.Factory>() {
          @Override
          public ImportDeviceInjector.Factory get() {
            return new ImportDeviceSubcomponentFactory();
          }
        };
    this.deviceFragmentFactoryProvider =
        new Provider<DevicesFragmentInjector.Factory>() {
          @Override
          public DevicesFragmentInjector.Factory get() {
            return new DeviceFragmentSubcomponentFactory();
          }
        };
    this.deviceSettingsFactoryProvider =
        new Provider<DeviceSettingsInjector.Factory>() {
          @Override
          public DeviceSettingsInjector.Factory get() {
            return new DeviceSettingsSubcomponentFactory();
          }
        };
    this.devicesFactoryProvider =
        new Provider<DeviceListFragmentInjector.Factory>() {
          @Override
          public DeviceListFragmentInjector.Factory get() {
            return new DevicesSubcomponentFactory();
          }
        };
    this.scannerFragmentFactoryProvider =
        new Provider<ScannerFragmentInjector.Factory>() {
          @Override
          public ScannerFragmentInjector.Factory get() {
            return new ScannerFragmentSubcomponentFactory();
          }
        };
    this.startFactoryProvider =
        new Provider<StartFragmentInjector.Factory>() {
          @Override
          public StartFragmentInjector.Factory get() {
            return new StartSubcomponentFactory();
          }
        };
    this.partnerFactoryProvider =
        new Provider<PartnerInjector.Factory>() {
          @Override
          public PartnerInjector.Factory get() {
            return new PartnerSubcomponentFactory();
          }
        };
    // This statement also assigns uhooAppProvider, which every later statement reads, so it must
    // stay ahead of them.
    this.clientProvider =
        DoubleCheck.provider(
            OkHttpClientProvider.create(networkModule, uhooAppProvider = InstanceFactory.create(app)));
    // A raw local alias of gsonProvider, passed to RetrofitProvider.create below. Both names refer
    // to the same memoized provider, so Retrofit gets the single Gson.
    Provider gson = gsonProvider = DoubleCheck.provider(GsonProvider.create(networkModule));
    // This one statement assigns retrofitProvider, apiServiceProvider and mainRepositoryProvider,
    // innermost first. The devices, settings, timezone, partner and details statements read
    // apiServiceProvider, and the scanner statement reads retrofitProvider. Moving this below any
    // of them hands those factories a null field.
    this.mainViewModelProvider =
        MainViewModel_Factory.create(
            mainRepositoryProvider = DeviceDataRequestFactory.create(
                apiServiceProvider = DoubleCheck.provider(ApiServiceProvider.create(apiServiceModule,
                    retrofitProvider = DoubleCheck.provider(
                        RetrofitProvider.create(networkModule, clientProvider, gson)))),
                uhooAppProvider),
            uhooAppProvider);
    // Each DeviceChartViewModel gets its own SensorDataRepository, but every repository shares the single
    // UhooApi.
    this.devicesViewModelProvider =
        DeviceChartViewModel_Factory.create(
            devicesRepositoryProvider = SensorDataRepositoryFactory.create(apiServiceProvider), uhooAppProvider);
    // Unlike its siblings, neither HomeViewModel nor its ServiceRepository is given
    // uhooAppProvider. The repository sits on the shared UhooApi.
    this.deviceSettingsViewModelProvider =
        HomeViewModel_Factory.create(
            deviceSettingsRepositoryProvider = ServiceRepositoryFactory.create(apiServiceProvider));
    // auraApiServiceProvider is assigned here and read by the building and import-device
    // statements that follow. It is built on the same memoized Retrofit as UhooApi, so both
    // services share one OkHttpClient and one Gson.
    this.scannerViewModelProvider =
        AuraDeviceViewModelFactory.create(
            scannerRepositoryProvider = AuraDeviceRepositoryFactory.create(
                auraApiServiceProvider = DoubleCheck.provider(
                    AuraApiServiceProvider.create(apiServiceModule, retrofitProvider)),
                uhooAppProvider),
            uhooAppProvider);
    // TimezoneRequest is built on the UhooApi service, not on AuraDeviceApi, plus the app
    // provider.
    this.auraSetupViewModelProvider =
        TimezoneViewModelFactory.create(
            auraSetupRepositoryProvider = TimezoneRequestFactory.create(apiServiceProvider, uhooAppProvider),
            uhooAppProvider);
    // BuildingRepository takes the Aura service and the app. BuildingViewModel receives the same
    // app provider again directly.
    this.buildingViewModelProvider =
        BuildingViewModelFactory.create(
            buildingRepositoryProvider = BuildingRepositoryFactory.create(auraApiServiceProvider, uhooAppProvider),
            uhooAppProvider);
    // ContractorRequest uses the shared UhooApi. PartnerDeviceViewModel, like the others, is
    // rebuilt on each get() of this provider.
    this.partnerViewModelProvider =
        PartnerDeviceViewModelFactory.create(
            partnerRepositoryProvider = ContractorRequestFactory.create(apiServiceProvider, uhooAppProvider),
            uhooAppProvider);
    // DeviceRegistrationRepository sits on AuraDeviceApi and the app, and BusinessDeviceViewModel
    // on top of it.
    this.importDeviceViewModelProvider =
        BusinessDeviceViewModelFactory.create(
            importDeviceRepositoryProvider = DeviceRegistrationRepositoryFactory.create(auraApiServiceProvider, uhooAppProvider),
            uhooAppProvider);
    // DeviceRepository uses UhooApi, and DeviceEditViewModel is the last view model provider
    // assigned before the map reads them all.
    this.deviceDetailsViewModelProvider =
        DeviceEditViewModelFactory.create(
            deviceDetailsRepositoryProvider = DeviceRepositoryFactory.create(apiServiceProvider, uhooAppProvider),
            uhooAppProvider);
    // Must stay last, because the map builder reads all nine view model provider fields at this
    // moment. The size hint of 9 matches the entry count. A request for DeviceChartViewModel.class
    // resolves to devicesViewModelProvider, whose get() builds a DeviceChartViewModel over a
    // SensorDataRepository.
    this.viewModelFactoryProvider =
        DoubleCheck.provider(
            ViewModelFactoryProvider.create(
                viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(9)
                    .put(MainViewModel.class, (Provider) mainViewModelProvider)
                    .put(DeviceChartViewModel.class, (Provider) devicesViewModelProvider)
                    .put(HomeViewModel.class, (Provider) deviceSettingsViewModelProvider)
                    .put(AuraDeviceViewModel.class, (Provider) scannerViewModelProvider)
                    .put(TimezoneViewModel.class, (Provider) auraSetupViewModelProvider)
                    .put(BuildingViewModel.class, (Provider) buildingViewModelProvider)
                    .put(PartnerDeviceViewModel.class, (Provider) partnerViewModelProvider)
                    .put(BusinessDeviceViewModel.class, (Provider) importDeviceViewModelProvider)
                    .put(DeviceEditViewModel.class, (Provider) deviceDetailsViewModelProvider)
                    .build()));
  }

  /**
   * Sets the app's dispatching injector and returns the app unchanged, so callers may ignore the
   * result.
   */
  @CanIgnoreReturnValue
  private UhooApp injectUhooApp(UhooApp instance) {
    UhooApp_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjector());
    return instance;
  }

  /**
   * Each call installs a freshly built dispatcher. The dispatcher reads the same provider fields,
   * so screens still receive the one shared ViewModelFactory.
   */
  @Override
  public void inject(UhooApp app) {
    injectUhooApp(app);
  }

  /**
   * initialize must finish before any inject call, since every provider field starts null.
   */
  private DaggerAppComponent(NetworkModule networkModule, ApiServiceModule apiServiceModule, UhooApp app) {
    initialize(networkModule, apiServiceModule, app);
  }

  /**
   * A per-dialog injector, created by the factory below for one PartnerBottomSheetDialog. It keeps
   * no state and its constructor ignores its argument. Its one effect is setting the shared
   * ViewModelFactory through ProviderFactoryHelper.
   */
  private final class PartnerSubcomponentImpl implements PartnerInjector {
    @CanIgnoreReturnValue
    private PartnerBottomSheetDialog injectPartnerDialog(PartnerBottomSheetDialog instance) {
      // The ViewModelFactory is cast to ViewModelProvider.Factory, the type the setter takes. The
      // memoized get() creates it on the first screen injection and returns the same object
      // afterwards.
      ProviderFactoryHelper.setFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(PartnerBottomSheetDialog instance) {
      injectPartnerDialog(instance);
    }

    private PartnerSubcomponentImpl(PartnerBottomSheetDialog arg0) {}
  }

  /**
   * A null dialog is rejected with NullPointerException before any injector exists. The dispatcher
   * then calls inject on the result with the same instance.
   */
  private final class PartnerSubcomponentFactory implements PartnerInjector.Factory {
    @Override
    public PartnerInjector create(PartnerBottomSheetDialog instance) {
      Preconditions.checkNotNull(instance);
      return new PartnerSubcomponentImpl(instance);
    }
  }

  /**
   * Same shape as the partner injector, for SelectDeviceFragment. The shared factory is set
   * through StartFactoryInjector.
   */
  private final class StartSubcomponentImpl implements StartFragmentInjector {
    @CanIgnoreReturnValue
    private SelectDeviceFragment injectStartFragment(SelectDeviceFragment instance) {
      StartFactoryInjector.setFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SelectDeviceFragment instance) {
      injectStartFragment(instance);
    }

    private StartSubcomponentImpl(SelectDeviceFragment arg0) {}
  }

  /**
   * Rejects a null fragment, then returns a new stateless injector.
   */
  private final class StartSubcomponentFactory implements StartFragmentInjector.Factory {
    @Override
    public StartFragmentInjector create(SelectDeviceFragment instance) {
      Preconditions.checkNotNull(instance);
      return new StartSubcomponentImpl(instance);
    }
  }

  /**
   * Serves TransferDeviceSheet, setting the same ViewModelFactory instance that ScannerActivity
   * receives.
   */
  private final class ScannerFragmentSubcomponentImpl implements ScannerFragmentInjector {
    @CanIgnoreReturnValue
    private TransferDeviceSheet injectScannerFragment(TransferDeviceSheet instance) {
      ScannerFactoryInjector.setFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TransferDeviceSheet instance) {
      injectScannerFragment(instance);
    }

    private ScannerFragmentSubcomponentImpl(TransferDeviceSheet arg0) {}
  }

  /**
   * The null check comes before construction, so a missing sheet fails here rather than inside
   * inject.
   */
  private final class ScannerFragmentSubcomponentFactory implements ScannerFragmentInjector.Factory {
    @Override
    public ScannerFragmentInjector create(TransferDeviceSheet instance) {
      Preconditions.checkNotNull(instance);
      return new ScannerFragmentSubcomponentImpl(instance);
    }
  }

  /**
   * For DeviceListFragment, the factory is set through ViewModelFactoryInjector.
   */
  private final class DevicesSubcomponentImpl implements DeviceListFragmentInjector {
    @CanIgnoreReturnValue
    private DeviceListFragment injectDeviceListFragment(DeviceListFragment instance) {
      ViewModelFactoryInjector.setFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(DeviceListFragment instance) {
      injectDeviceListFragment(instance);
    }

    private DevicesSubcomponentImpl(DeviceListFragment arg0) {}
  }

  /**
   * Creates one injector per DeviceListFragment passed in, rejecting null.
   */
  private final class DevicesSubcomponentFactory implements DeviceListFragmentInjector.Factory {
    @Override
    public DeviceListFragmentInjector create(DeviceListFragment instance) {
      Preconditions.checkNotNull(instance);
      return new DevicesSubcomponentImpl(instance);
    }
  }

  /**
   * InsightsFragment is registered in the dispatcher map, but this inject has an empty body.
   * Injecting that fragment succeeds and sets nothing on it.
   */
  private final class DeviceSettingsSubcomponentImpl implements DeviceSettingsInjector {
    private DeviceSettingsSubcomponentImpl(InsightsFragment arg0) {}

    @Override
    public void inject(InsightsFragment instance) {}
  }

  /**
   * Only the null check has an effect here, because the injector it returns does nothing.
   */
  private final class DeviceSettingsSubcomponentFactory implements DeviceSettingsInjector.Factory {
    @Override
    public DeviceSettingsInjector create(InsightsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new DeviceSettingsSubcomponentImpl(instance);
    }
  }

  /**
   * DevicesFragment is handled the same way: dispatch finds this injector, and its inject sets no
   * field.
   */
  private final class DeviceFragmentSubcomponentImpl implements DevicesFragmentInjector {
    private DeviceFragmentSubcomponentImpl(DevicesFragment arg0) {}

    @Override
    public void inject(DevicesFragment instance) {}
  }

  /**
   * Rejects a null DevicesFragment before returning the no-op injector.
   */
  private final class DeviceFragmentSubcomponentFactory implements DevicesFragmentInjector.Factory {
    @Override
    public DevicesFragmentInjector create(DevicesFragment instance) {
      Preconditions.checkNotNull(instance);
      return new DeviceFragmentSubcomponentImpl(instance);
    }
  }

  /**
   * ImportDeviceActivity receives the shared factory through its members injector.
   */
  private final class ImportDeviceSubcomponentImpl implements ImportDeviceInjector {
    @CanIgnoreReturnValue
    private ImportDeviceActivity injectImportDevice(ImportDeviceActivity instance) {
      ImportDeviceActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ImportDeviceActivity importDeviceActivity) {
      injectImportDevice(importDeviceActivity);
    }

    private ImportDeviceSubcomponentImpl(ImportDeviceActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class ImportDeviceSubcomponentFactory implements ImportDeviceInjector.Factory {
    @Override
    public ImportDeviceInjector create(ImportDeviceActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ImportDeviceSubcomponentImpl(instance);
    }
  }

  /**
   * DeviceDetailsActivity receives the shared factory through its members injector.
   */
  private final class DeviceDetailsSubcomponentImpl implements DeviceDetailsInjector {
    @CanIgnoreReturnValue
    private DeviceDetailsActivity injectDeviceDetails(DeviceDetailsActivity instance) {
      DeviceDetailsActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(DeviceDetailsActivity deviceDetailsActivity) {
      injectDeviceDetails(deviceDetailsActivity);
    }

    private DeviceDetailsSubcomponentImpl(DeviceDetailsActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class DeviceDetailsSubcomponentFactory implements DeviceDetailsInjector.Factory {
    @Override
    public DeviceDetailsInjector create(DeviceDetailsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new DeviceDetailsSubcomponentImpl(instance);
    }
  }

  /**
   * AddNewBuildingActivity receives the shared factory through its members injector.
   */
  private final class AddBuildingSubcomponentImpl implements AddNewBuildingInjector {
    @CanIgnoreReturnValue
    private AddNewBuildingActivity injectAddBuilding(AddNewBuildingActivity instance) {
      AddNewBuildingActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(AddNewBuildingActivity addNewBuildingActivity) {
      injectAddBuilding(addNewBuildingActivity);
    }

    private AddBuildingSubcomponentImpl(AddNewBuildingActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class AddBuildingSubcomponentFactory implements AddNewBuildingInjector.Factory {
    @Override
    public AddNewBuildingInjector create(AddNewBuildingActivity instance) {
      Preconditions.checkNotNull(instance);
      return new AddBuildingSubcomponentImpl(instance);
    }
  }

  /**
   * SelectBuildingActivity receives the shared factory through its members injector.
   */
  private final class SelectBuildingSubcomponentImpl implements SelectBuildingInjector {
    @CanIgnoreReturnValue
    private SelectBuildingActivity injectSelectBuilding(SelectBuildingActivity instance) {
      SelectBuildingActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SelectBuildingActivity selectBuildingActivity) {
      injectSelectBuilding(selectBuildingActivity);
    }

    private SelectBuildingSubcomponentImpl(SelectBuildingActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class SelectBuildingSubcomponentFactory implements SelectBuildingInjector.Factory {
    @Override
    public SelectBuildingInjector create(SelectBuildingActivity instance) {
      Preconditions.checkNotNull(instance);
      return new SelectBuildingSubcomponentImpl(instance);
    }
  }

  /**
   * This class implements the imported injector interface for ScannerActivity.
   */
  private final class ScannerSubcomponentImpl implements ScannerActivityInjector {
    @CanIgnoreReturnValue
    private ScannerActivity injectScanner(ScannerActivity instance) {
      // Fully qualified because the scanner package's setter class has the same simple name as the
      // imported ScannerActivityInjector interface this class implements.
      com.ixlevik.air.ui.setup.aura.scanner.ScannerActivityInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ScannerActivity scannerActivity) {
      injectScanner(scannerActivity);
    }

    private ScannerSubcomponentImpl(ScannerActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class ScannerSubcomponentFactory implements ScannerActivityInjector.Factory {
    @Override
    public ScannerActivityInjector create(ScannerActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ScannerSubcomponentImpl(instance);
    }
  }

  /**
   * MainActivity receives the shared factory through
   * MainActivityFactoryInjector.setViewModelFactory.
   */
  private final class MainSubcomponentImpl implements MainActivityInjector {
    @CanIgnoreReturnValue
    private MainActivity injectMain(MainActivity instance) {
      MainActivityFactoryInjector.setViewModelFactory(
          instance, (ViewModelProvider.Factory) DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMain(mainActivity);
    }

    private MainSubcomponentImpl(MainActivity arg0) {}
  }

  /**
   * Null check, then a new injector for this one activity.
   */
  private final class MainSubcomponentFactory implements MainActivityInjector.Factory {
    @Override
    public MainActivityInjector create(MainActivity instance) {
      Preconditions.checkNotNull(instance);
      return new MainSubcomponentImpl(instance);
    }
  }

  /**
   * Collects the one required input, the app. The network and API modules are created fresh in
   * build() and cannot be supplied by callers.
   */
  private static final class Builder implements AppComponent.Builder {
    private UhooApp uhooApp;

    @Override
    public Builder application(UhooApp app) {
      // A null app throws NullPointerException here, at once, instead of at build().
      uhooApp = Preconditions.checkNotNull(app);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application(...) was never called.
      Preconditions.checkBuilderRequirement(uhooApp, UhooApp.class);
      // Each build() yields an independent graph with its own memoized client, Gson, Retrofit,
      // services and ViewModelFactory. Two components share only the app object.
      return new DaggerAppComponent(new NetworkModule(), new ApiServiceModule(), uhooApp);
    }
  }
}
