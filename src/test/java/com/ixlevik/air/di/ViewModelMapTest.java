/*
 * Builds the app's real DaggerAppComponent, injects it into the test application, then creates
 * each screen by constructor and runs app.androidInjector() on it so its viewModelFactory field
 * gets filled. assertMakes then asks each factory for every view model class that screen uses. The
 * app must be injected before the screens, since their injection goes through the app. No screen
 * is launched, so only field injection and the factories' view model map are exercised.
 */
package com.ixlevik.air.di;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModel;
import com.ixlevik.air.device.viewmodel.BuildingViewModel;
import com.ixlevik.air.device.viewmodel.BusinessDeviceViewModel;
import com.ixlevik.air.device.viewmodel.DeviceEditViewModel;
import com.ixlevik.air.device.viewmodel.PartnerDeviceViewModel;
import com.ixlevik.air.device.viewmodel.TimezoneViewModel;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.main.MainViewModel;
import com.ixlevik.air.ui.main.devices.DeviceChartViewModel;
import com.ixlevik.air.ui.main.devices.DeviceListFragment;
import com.ixlevik.air.ui.partner.PartnerBottomSheetDialog;
import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;
import com.ixlevik.air.ui.setup.aura.scanner.TransferDeviceSheet;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Dagger graph as the app builds it: each injected screen gets a factory that makes every view model it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewModelMapTest {

    /**
     * Checks each requested class in turn; the failure message is the class name, so a missing map
     * entry names the view model. An exception from create fails the test as well.
     */
    private static void assertMakes(ViewModelProvider.Factory factory, Class<? extends ViewModel>... viewModels) {
        for (Class<? extends ViewModel> viewModel : viewModels) {
            // isInstance rather than a null check, so a factory that returns the wrong type also
            // fails.
            assertTrue(viewModel.getName(), viewModel.isInstance(factory.create(viewModel)));
        }
    }

    @Test
    public void everyInjectedScreenGetsTheViewModelsItAsksFor() {
        // The assignment casts the context, so this needs the run's application class to be
        // UhooApp.
        UhooApp app = ApplicationProvider.getApplicationContext();
        DaggerAppComponent.builder().application(app).build().inject(app);

        // Plain constructors: no lifecycle runs, so the only thing that fills viewModelFactory is
        // the inject call below.
        MainActivity main = new MainActivity();
        DeviceListFragment deviceList = new DeviceListFragment();
        ScannerActivity scanner = new ScannerActivity();
        TransferDeviceSheet transfer = new TransferDeviceSheet();
        SelectDeviceFragment selectDevice = new SelectDeviceFragment();
        AddNewBuildingActivity addBuilding = new AddNewBuildingActivity();
        SelectBuildingActivity selectBuilding = new SelectBuildingActivity();
        DeviceDetailsActivity deviceDetails = new DeviceDetailsActivity();
        ImportDeviceActivity importDevice = new ImportDeviceActivity();
        PartnerBottomSheetDialog partner = new PartnerBottomSheetDialog();
        // One Object array lets activities, fragments and dialogs share a loop; inject picks the
        // injector by each screen's runtime class.
        for (Object screen : new Object[] {main, deviceList, scanner, transfer, selectDevice, addBuilding, selectBuilding,
                deviceDetails, importDevice, partner}) {
            app.androidInjector().inject(screen);
        }

        assertMakes(main.viewModelFactory, MainViewModel.class);
        assertMakes(deviceList.viewModelFactory, DeviceChartViewModel.class);
        assertMakes(scanner.viewModelFactory, AuraDeviceViewModel.class);
        assertMakes(transfer.viewModelFactory, AuraDeviceViewModel.class);
        // SelectDeviceFragment and ImportDeviceActivity each need two view models from the same
        // factory.
        assertMakes(selectDevice.viewModelFactory, AuraDeviceViewModel.class, TimezoneViewModel.class);
        assertMakes(addBuilding.viewModelFactory, BuildingViewModel.class);
        assertMakes(selectBuilding.viewModelFactory, BuildingViewModel.class);
        assertMakes(deviceDetails.viewModelFactory, DeviceEditViewModel.class);
        assertMakes(importDevice.viewModelFactory, BusinessDeviceViewModel.class, DeviceEditViewModel.class);
        assertMakes(partner.viewModelFactory, PartnerDeviceViewModel.class);
    }
}
