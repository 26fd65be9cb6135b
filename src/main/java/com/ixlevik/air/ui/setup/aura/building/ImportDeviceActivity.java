/*
 * Imports the devices cached in the session store into a building, one at a time, while showing
 * per-device status and overall progress. onCreate copies the cache into selectedDevices, and
 * setUpViews builds the adapter and both view models, then starts the observers. LiveData
 * callbacks from the two view models move currentIndex forward and share requestCode, which holds
 * the last action either view model reported. Each device is registered and then updated when it
 * is NEW or PENDING, and is only updated otherwise. After the last device, the business device
 * list is fetched and showImportResult picks the success or error screen.
 */
package com.ixlevik.air.ui.setup.aura.building;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.databinding.ImportingDevicesBinding;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.device.viewmodel.BusinessDeviceViewModel;
import com.ixlevik.air.device.viewmodel.DeviceEditViewModel;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ImportDeviceActivity extends BaseActivity implements NetworkStateLiveData.NoInternetListener {

    /**
     * Filled from the server's device list and read only by showImportResult to check whether each
     * imported device is registered.
     */
    private final List<DeviceV2> remoteDevices = new ArrayList<>();
    public DeviceEditViewModel deviceViewModel;
    public BusinessDeviceViewModel viewModel;
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * Set when the user opens settings from the no-internet prompt, so that resumePendingAction
     * retries the request once.
     */
    private boolean waitingForResult;
    private Building building;
    private ImportDeviceAdapter adapter;
    private ImportingDevicesBinding binding;
    private final List<AuraDevice> selectedDevices = new ArrayList<>();
    /**
     * Position in selectedDevices of the device in flight, from 0 to selectedDevices.size(). It
     * equals the size only after the last device has finished.
     */
    private int currentIndex;
    /**
     * Ordinal of the last ApiRequestType emitted by either view model's action. It tells whether
     * loading and error callbacks belong to the final list fetch or to a per-device request.
     */
    private int requestCode;

    /**
     * A NEW or PENDING device goes to registration, and the getDevice observer on viewModel then
     * chains the update. Any other status goes straight to the update.
     */
    private void dispatchCurrentDevice() {
        if (selectedDevices.get(currentIndex).getStatusCodeEnum() == AuraDevice.StatusCode.NEW ||
                selectedDevices.get(currentIndex).getStatusCodeEnum() == AuraDevice.StatusCode.PENDING) {
            viewModel.registerDevice(selectedDevices.get(currentIndex), building);
        } else {
            deviceViewModel.updateDevice(selectedDevices.get(currentIndex), building);
        }
    }

    /**
     * Example with 3 devices: when currentIndex is 2 it becomes 3, progress shows 100, and after
     * one second the business list is loaded instead of another device being dispatched.
     */
    private void advanceToNextDevice() {
        if (!selectedDevices.get(currentIndex).getImportErrors().isEmpty()) {
            selectedDevices.get(currentIndex).setImportStatus(AuraDevice.ImportStatus.WITH_ERROR);
        }
        currentIndex++;
        updateProgress();
        new Handler().postDelayed(() -> {
            if (currentIndex >= selectedDevices.size()) {
                getViewModel().loadBusinessDevices();
            } else {
                dispatchCurrentDevice();
            }
        }, 1000);
    }

    private void observeViewModels() {
        viewModel.getLoading().observe(this, it -> {
            // Loading for the list fetch only toggles the spinner. Any other request shows on the
            // current device's row.
            if (requestCode == ApiRequestType.GET_BUSINESS_DEVICE_LIST.ordinal()) {
                binding.loader.setVisibility(it ? View.VISIBLE : View.GONE);
            } else {
                selectedDevices.get(currentIndex).setImportStatus(it ? AuraDevice.ImportStatus.IN_PROGRESS : AuraDevice.ImportStatus.NOT_STARTED);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getError().observe(this, it -> {
            if (requestCode != ApiRequestType.GET_BUSINESS_DEVICE_LIST.ordinal()) {
                selectedDevices.get(currentIndex).setImportStatus(AuraDevice.ImportStatus.NOT_STARTED);
                adapter.notifyDataSetChanged();
            }
            if (it) {
                // The snackbar gets the failed action so its callback knows which request was
                // interrupted.
                showSnackbarWithCallback(getViewModel().getAction().getValue(), binding.importingTv, this);
            } else {
                dismissSnackbar();
            }
        });
        viewModel.getAction().observe(this, it -> requestCode = it);
        viewModel.getErrorMessage().observe(this, it -> {
            if (requestCode == ApiRequestType.GET_BUSINESS_DEVICE_LIST.ordinal()) {
                binding.loader.setVisibility(View.GONE);
                // When the list fetch fails, the result is built from whatever remoteDevices
                // holds. If it is empty, each selected device is flagged offline.
                showImportResult();
            } else {
                // A failed registration records the error and moves on, so the update step is
                // skipped for this device.
                selectedDevices.get(currentIndex).getImportErrors().add(AuraDevice.ImportError.REGISTRATION_ERROR);
                adapter.notifyDataSetChanged();
                advanceToNextDevice();
            }
        });
        // A registered device still needs its details saved
        viewModel.getDevice().observe(this, it -> getDeviceViewModel().updateDevice(selectedDevices.get(currentIndex), building));
        viewModel.getDevices().observe(this, it -> {
            remoteDevices.clear();
            remoteDevices.addAll(it);
            showImportResult();
        });
        deviceViewModel.getLoading().observe(this, it -> {
            selectedDevices.get(currentIndex).setImportStatus(it ? AuraDevice.ImportStatus.IN_PROGRESS : AuraDevice.ImportStatus.NOT_STARTED);
            adapter.notifyDataSetChanged();
        });
        deviceViewModel.getError().observe(this, it -> {
            // Resets the row so a retried update starts again from NOT_STARTED.
            selectedDevices.get(currentIndex).setImportStatus(AuraDevice.ImportStatus.NOT_STARTED);
            adapter.notifyDataSetChanged();
            if (it) {
                showSnackbarWithCallback(getDeviceViewModel().getAction().getValue(), binding.importingTv, this);
            } else {
                dismissSnackbar();
            }
        });
        deviceViewModel.getAction().observe(this, it -> requestCode = it);
        deviceViewModel.getErrorMessage().observe(this, it -> {
            selectedDevices.get(currentIndex).getImportErrors().add(AuraDevice.ImportError.EDIT_ERROR);
            adapter.notifyDataSetChanged();
            advanceToNextDevice();
        });
        // Reaching this observer means the device's details were saved, which completes this
        // device.
        deviceViewModel.getDevice().observe(this, it -> {
            selectedDevices.get(currentIndex).setImportStatus(AuraDevice.ImportStatus.SUCCESS);
            adapter.notifyDataSetChanged();
            advanceToNextDevice();
        });
        // The first device is dispatched half a second after every observer is registered, so its
        // first callbacks are not missed.
        new Handler().postDelayed(this::dispatchCurrentDevice, 500);
    }

    private void setUpViews() {
        adapter = new ImportDeviceAdapter(this, selectedDevices);
        binding.devicesRecyclerView.setAdapter(adapter);
        // With nothing to import the screen closes, and injection, view models and dispatch never
        // run.
        if (selectedDevices.size() == 0) {
            finish();
            return;
        }
        currentIndex = 0;
        updateProgress();
        AndroidInjection.inject(this);
        // Both view models must exist before observeViewModels, which dereferences each of them.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(BusinessDeviceViewModel.class);
        deviceViewModel = new ViewModelProvider(this, viewModelFactory).get(DeviceEditViewModel.class);
        observeViewModels();
    }

    private void showImportResult() {
        // Devices that the server does not report as registered are flagged offline
        for (AuraDevice device : getUhooApp().getSessionStore().getAuraDevicesCache()) {
            // Cache entries are matched to selected devices and to server devices by MAC address.
            AuraDevice childDevice = selectedDevices.stream().filter(it -> Objects.equals(it.getMacAddress(), device.getMacAddress())).findFirst().orElse(null);
            if (childDevice != null) {
                DeviceV2 remoteDevice = remoteDevices.stream().filter(it -> Objects.equals(it.getMacAddress(), childDevice.getMacAddress())).findFirst().orElse(null);
                if (remoteDevice != null) {
                    // Only a register value of exactly 1 counts as registered. A null or any other
                    // value adds OFFLINE_ERROR.
                    if (remoteDevice.getRegister() == null || remoteDevice.getRegister() != 1) {
                        device.getImportErrors().add(AuraDevice.ImportError.OFFLINE_ERROR);
                    }
                } else {
                    device.getImportErrors().add(AuraDevice.ImportError.OFFLINE_ERROR);
                }
            }
        }
        List<AuraDevice> updatedList = getUhooApp().getSessionStore().getAuraDevicesCache();
        // A device counts as failed if it was marked WITH_ERROR during the import or if any error
        // was added above.
        boolean importWithError = updatedList.stream().anyMatch(it ->
                it.getImportStatus() == AuraDevice.ImportStatus.WITH_ERROR || !it.getImportErrors().isEmpty());
        // This screen is finished before the result screen starts, so back from the result does
        // not return here.
        finish();
        if (importWithError) {
            startActivity(new Intent(this, ImportErrorActivity.class));
        } else {
            Intent intent = new Intent(this, ImportSuccessActivity.class);
            intent.putExtra("extra_count", selectedDevices.size());
            startActivity(intent);
        }
    }

    private void updateProgress() {
        // Example: with 3 devices and currentIndex 1, the text reads 2 of 3 and the bar is at 33.
        // With currentIndex 3, index is capped at 3 and the bar is at 100.
        String device = getString(selectedDevices.size() > 1 ? R.string.devices : R.string.device);
        int index;
        if (currentIndex + 1 > selectedDevices.size()) {
            index = currentIndex;
        } else {
            index = currentIndex + 1;
        }
        binding.importingTv.setText(getString(R.string.importing_devices, index, selectedDevices.size(), device));
        double progress = (double) currentIndex / selectedDevices.size() * 100;
        binding.importProgressBar.setProgress((int) progress);
    }

    // Repeats the request that was interrupted while the connection was down
    private void resumePendingAction() {
        // The flag is cleared before retrying, so onResume and onNoInternetDismissed cannot both repeat the
        // request. Only edit and register requests are retried.
        if (waitingForResult) {
            waitingForResult = false;
            // Retries only the request type last reported, for the device at currentIndex.
            if (requestCode == ApiRequestType.EDIT_DEVICE_DETAILS.ordinal()) {
                deviceViewModel.updateDevice(selectedDevices.get(currentIndex), building);
            } else if (requestCode == ApiRequestType.REGISTER_BUSINESS_DEVICE.ordinal()) {
                viewModel.registerDevice(selectedDevices.get(currentIndex), building);
            }
        }
    }

    @Override
    public void onNoInternetDismissed(int requestCode) {
        resumePendingAction();
    }

    @Override
    public void onSettingsClicked(int requestCode) {
        // Only marks the request as pending. The retry happens in onResume when the user comes
        // back from settings.
        waitingForResult = true;
    }

    public final DeviceEditViewModel getDeviceViewModel() {
        return deviceViewModel;
    }

    public final BusinessDeviceViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_import_device);
        building = (Building) getIntent().getSerializableExtra("extra_building");
        selectedDevices.addAll(getUhooApp().getSessionStore().getAuraDevicesCache());
        setUpViews();
    }

    /**
     * Back is ignored, so the screen closes only through showImportResult or an empty device list.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from settings resumes the import where it stopped.
        resumePendingAction();
    }
}
