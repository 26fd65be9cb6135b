/*
 * Runs two network operations for business devices, registering one device and loading the device
 * list, and publishes their outcome through LiveData for the UI to watch. Each public method keeps
 * the same order: store the ApiRequestType ordinal in the inherited action value, raise loading,
 * ask ApiClient whether a connection exists, then either flag an error or call
 * DeviceRegistrationRepository with a callback. That callback maps each CustomResult status onto
 * the inherited loading and error-message values and, on success, onto this class's device or
 * devices value. Both methods write the same action, loading, error and error-message values, so a
 * later call overwrites what an earlier one set.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.DeviceRegistrationRepository;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.ApiClient;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BusinessDeviceViewModel extends BaseViewModel {
   /**
    * Holds the list from the last successful fetch; a successful fetch that carries no data leaves
    * it at its previous value.
    */
   private MutableLiveData<List<DeviceV2>> devices;
   /**
    * Set to the AuraDevice passed to registerDevice once the repository reports success, so
    * observers get the caller's own object, not anything read from the response.
    */
   private MutableLiveData<AuraDevice> device;
   private final UhooApp app;
   private final DeviceRegistrationRepository repository;

   public BusinessDeviceViewModel(DeviceRegistrationRepository repository, UhooApp app) {
      super();
      this.repository = repository;
      this.app = app;
      this.device = new MutableLiveData<>();
      this.devices = new MutableLiveData<>();
   }

   public final MutableLiveData<AuraDevice> getDevice() {
      return this.device;
   }

   /**
    * Sends a registration for auraDevice under building, with a null building id when building is
    * null; the outcome arrives later through getDevice on success or through the error-message or
    * error values on failure.
    */
   public final void registerDevice(final AuraDevice auraDevice, final Building building) {
      // Set first so the action value already names this request while loading is raised and while
      // any later error is posted.
      this.getAction().setValue(ApiRequestType.REGISTER_BUSINESS_DEVICE.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            // False means no connection: the repository is never called, loading is cleared and
            // error becomes true.
            if (result) {
               // Clears an error flag left by an earlier offline attempt before the request
               // starts.
               BusinessDeviceViewModel.this.getError().setValue(false);
               DeviceRegistrationRepository registrationRepository = BusinessDeviceViewModel.this.repository;
               String serialNumber = auraDevice.getSerialNumber();
               // The floor is held as a string and must parse as a decimal integer, so "3" becomes
               // 3; a blank or non-numeric floor throws NumberFormatException here, before the
               // repository is reached.
               int floor = Integer.parseInt(auraDevice.getFloor());
               int roomTypeId = auraDevice.getRoomTypeId();
               String deviceName = auraDevice.getDeviceName();
               SessionStore sessionStore = BusinessDeviceViewModel.this.app.getSessionStore();
               registrationRepository.registerDevice(serialNumber, floor, roomTypeId, deviceName, sessionStore.getTimezone(), building != null ? building.getBuildingId() : null, new Function1<CustomResult<? extends BaseModel>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<? extends BaseModel> result) {
                     // There is no default branch, so any status other than these three leaves
                     // every value unchanged.
                     switch (result.getStatus()) {
                     case SUCCESS:
                        getLoading().setValue(false);
                        device.setValue(auraDevice);
                        break;
                     case ERROR:
                        getLoading().setValue(false);
                        // An ERROR result with no message throws NullPointerException here instead
                        // of posting null to observers.
                        getErrorMessage().setValue(Objects.requireNonNull(result.getMessage()));
                        break;
                     case LOADING:
                        // A LOADING report keeps the indicator on until SUCCESS or ERROR arrives.
                        getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               BusinessDeviceViewModel.this.getLoading().setValue(false);
               BusinessDeviceViewModel.this.getError().setValue(true);
            }

         }
      });
   }

   public final MutableLiveData<List<DeviceV2>> getDevices() {
      return this.devices;
   }

   /**
    * Fetches the latest data through the repository and publishes only its device list; the rest
    * of LatestDataV2 is dropped.
    */
   public final void loadBusinessDevices() {
      this.getAction().setValue(ApiRequestType.GET_BUSINESS_DEVICE_LIST.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               BusinessDeviceViewModel.this.getError().setValue(false);
               BusinessDeviceViewModel.this.repository.fetchLatestData(new Function1<CustomResult<LatestDataV2>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<LatestDataV2> result) {
                     switch (result.getStatus()) {
                     case SUCCESS:
                        getLoading().setValue(false);
                        // A successful result without data clears loading but leaves devices
                        // holding its earlier list.
                        if (result.getData() != null) {
                           getDevices().setValue(((LatestDataV2)result.getData()).getDevices());
                        }
                        break;
                     case ERROR:
                        getLoading().setValue(false);
                        getErrorMessage().setValue(Objects.requireNonNull(result.getMessage()));
                        break;
                     case LOADING:
                        getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               BusinessDeviceViewModel.this.getLoading().setValue(false);
               BusinessDeviceViewModel.this.getError().setValue(true);
            }

         }
      });
   }
}
