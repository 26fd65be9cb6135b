/*
 * Runs two network operations for editing a device, saving its details and loading the list of
 * room types, and publishes the results through LiveData. Each public method follows one order:
 * store the ApiRequestType ordinal in the inherited action value, raise loading, ask ApiClient
 * whether a connection exists, then either flag an error or call DeviceRepository with a callback.
 * The callback turns each CustomResult status into updates of the inherited loading and
 * error-message values and, on success, of device or roomTypes. Both methods share the action,
 * loading, error and error-message values, so results of one call can be overwritten by the next.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.DeviceRepository;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.ApiClient;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeviceEditViewModel extends BaseViewModel {
   /**
    * Filled only by a successful loadRoomTypes; stays empty until then.
    */
   private MutableLiveData<List<RoomType>> roomTypes;
   private final DeviceRepository repository;
   /**
    * Set to the AuraDevice passed to updateDevice after a successful edit, not to anything parsed
    * from the server reply.
    */
   private MutableLiveData<AuraDevice> device;
   private final UhooApp app;


   public DeviceEditViewModel(DeviceRepository repository, UhooApp app) {
      super();
      this.repository = repository;
      this.app = app;
      this.roomTypes = new MutableLiveData<>();
      this.device = new MutableLiveData<>();
   }

   public final MutableLiveData<AuraDevice> getDevice() {
      return this.device;
   }

   public final MutableLiveData<List<RoomType>> getRoomTypes() {
      return this.roomTypes;
   }

   /**
    * Saves auraDevice's serial number, floor, room type, name and the session timezone, with a
    * null building id when building is null; success is signalled through getDevice.
    */
   public final void updateDevice(final AuraDevice auraDevice, final Building building) {
      this.getAction().setValue(ApiRequestType.EDIT_DEVICE_DETAILS.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            // False means no connection: the repository is never called, loading is cleared and
            // error becomes true.
            if (result) {
               // Clears an error flag left by an earlier offline attempt.
               DeviceEditViewModel.this.getError().setValue(false);
               // editDevice takes the timezone second and the floor third; the floor string must
               // parse as an integer, so "2" becomes 2, while a blank or non-numeric floor throws
               // NumberFormatException before the request is sent.
               DeviceEditViewModel.this.repository.editDevice(auraDevice.getSerialNumber(), DeviceEditViewModel.this.app.getSessionStore().getTimezone(), Integer.parseInt(auraDevice.getFloor()), auraDevice.getRoomTypeId(), auraDevice.getDeviceName(), building != null ? building.getBuildingId() : null, new Function1<CustomResult<? extends BaseModel>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<? extends BaseModel> result) {
                     // No default branch, so an unlisted status changes nothing.
                     switch (result.getStatus()) {
                     case SUCCESS:
                        DeviceEditViewModel.this.getLoading().setValue(false);
                        DeviceEditViewModel.this.getDevice().setValue(auraDevice);
                        break;
                     case ERROR:
                        DeviceEditViewModel.this.getLoading().setValue(false);
                        // An ERROR result without a message throws NullPointerException instead of
                        // posting null.
                        DeviceEditViewModel.this.getErrorMessage().setValue(Objects.requireNonNull(result.getMessage()));
                        break;
                     case LOADING:
                        DeviceEditViewModel.this.getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               DeviceEditViewModel.this.getLoading().setValue(false);
               DeviceEditViewModel.this.getError().setValue(true);
            }

         }
      });
   }

   /**
    * Fetches the room types offered for a device and publishes them through getRoomTypes.
    */
   public final void loadRoomTypes() {
      this.getAction().setValue(ApiRequestType.GET_ROOM_TYPES.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               DeviceEditViewModel.this.getError().setValue(false);
               DeviceEditViewModel.this.repository.fetchRooms(new Function1<CustomResult<? extends List<? extends RoomType>>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<? extends List<? extends RoomType>> result) {
                     switch (result.getStatus()) {
                     case SUCCESS:
                        DeviceEditViewModel.this.getLoading().setValue(false);
                        // A SUCCESS without data throws NullPointerException here; the cast
                        // narrows the wildcard list type to List<RoomType> so it fits the
                        // LiveData.
                        DeviceEditViewModel.this.getRoomTypes().setValue((List<RoomType>) Objects.requireNonNull(result.getData()));
                        break;
                     case ERROR:
                        DeviceEditViewModel.this.getLoading().setValue(false);
                        DeviceEditViewModel.this.getErrorMessage().setValue(Objects.requireNonNull(result.getMessage()));
                        break;
                     case LOADING:
                        // A LOADING report keeps loading on until SUCCESS or ERROR arrives.
                        DeviceEditViewModel.this.getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               DeviceEditViewModel.this.getLoading().setValue(false);
               DeviceEditViewModel.this.getError().setValue(true);
            }

         }
      });
   }
}
