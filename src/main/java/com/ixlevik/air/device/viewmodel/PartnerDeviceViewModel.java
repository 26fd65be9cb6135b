/*
 * Runs two operations on a partner device through ContractorRequest, reactivating one by MAC
 * address and unsharing one by serial number, and reports the result through LiveData. Each method
 * keeps the same order: store the ApiRequestType ordinal in the inherited action value, raise
 * loading, check the connection through ApiClient, then call the repository with a callback that
 * maps each CustomResult status onto loading, the error message or a result value. On success each
 * method posts back only the identifier it was given, so observers learn which device finished but
 * nothing from the server reply.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.ContractorRequest;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.ApiClient;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PartnerDeviceViewModel extends BaseViewModel {
   /**
    * Receives the MAC address of the last successful reactivation.
    */
   private MutableLiveData<String> reactivateResult;
   /**
    * Receives the serial number of the last successful unshare.
    */
   private MutableLiveData<String> unshareResult;
   private final UhooApp app;
   private final ContractorRequest repository;

   public PartnerDeviceViewModel(ContractorRequest repository, UhooApp app) {
      super();
      this.repository = repository;
      this.app = app;
      this.unshareResult = new MutableLiveData<>();
      this.reactivateResult = new MutableLiveData<>();
   }

   public final MutableLiveData<String> getUnshareResult() {
      return this.unshareResult;
   }

   public final MutableLiveData<String> getReactivateResult() {
      return this.reactivateResult;
   }

   /**
    * Calls registerByMac with the MAC address, email and contractor name; on success the same
    * macAddress appears in getReactivateResult.
    */
   public final void reactivateDevice(final String macAddress, final String email, final String contractorName) {
      this.getAction().setValue(ApiRequestType.REACTIVATE_PARTNER_DEVICE.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            // False means no connection: the repository is not called, loading is cleared and
            // error becomes true.
            if (result) {
               // Clears an error flag left by an earlier offline attempt.
               getError().setValue(false);
               PartnerDeviceViewModel.this.repository.registerByMac(macAddress, email, contractorName, new Function1<CustomResult<? extends BaseModel>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<? extends BaseModel> it) {
                     // No default branch, so a status outside these three changes nothing.
                     switch (it.getStatus()) {
                     case SUCCESS:
                        getLoading().setValue(false);
                        // The BaseModel is dropped here, and observers receive only the input
                        // MAC address.
                        reactivateResult.setValue(macAddress);
                        break;
                     case ERROR:
                        getLoading().setValue(false);
                        // An ERROR result with no message throws NullPointerException instead of
                        // posting null.
                        getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                        break;
                     case LOADING:
                        getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               getLoading().setValue(false);
               getError().setValue(true);
            }

         }
      });
   }

   /**
    * Calls registerBySerial with the serial number, email and contractor name; on success that
    * serial number is posted to getUnshareResult.
    */
   public final void unshareDevice(final String serialNumber, final String email, final String contractorName) {
      this.getAction().setValue(ApiRequestType.UNSHARE_PARTNER_DEVICE.ordinal());
      this.getLoading().setValue(Boolean.TRUE);
      Context baseContext = this.app.getBaseContext();
      ApiClient.Companion.checkConnection(baseContext, new ApiClient.Companion.Callback() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               getError().setValue(false);
               // As with reactivation, the repository reply body is not read, only its status.
               PartnerDeviceViewModel.this.repository.registerBySerial(serialNumber, email, contractorName, new Function1<CustomResult<? extends BaseModel>, Unit>() {
                  @Override
                  public Unit invoke(CustomResult<? extends BaseModel> it) {
                     switch (it.getStatus()) {
                     case SUCCESS:
                        getLoading().setValue(false);
                        unshareResult.setValue(serialNumber);
                        break;
                     case ERROR:
                        getLoading().setValue(false);
                        // A missing error message throws NullPointerException here.
                        getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                        break;
                     case LOADING:
                        // A LOADING report keeps loading on until SUCCESS or ERROR.
                        getLoading().setValue(true);
                     }

                     return Unit.INSTANCE;
                  }
               });
            } else {
               getLoading().setValue(false);
               getError().setValue(true);
            }

         }
      });
   }
}
