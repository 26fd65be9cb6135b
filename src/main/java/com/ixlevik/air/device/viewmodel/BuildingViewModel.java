/*
 * Exposes building data to the UI and runs two requests through BuildingRepository: loading the
 * building list and adding a building. Each request first records which request it is in the
 * inherited action value, then sets loading and checks connectivity with ApiClient before calling
 * the repository. The status of each CustomResult decides whether loading, buildings, buildingName
 * or errorMessage changes. These LiveData values are the state shared with observers, and setValue
 * requires the main thread, so every callback that updates them has to be delivered there.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.BuildingRepository;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.ApiClient;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BuildingViewModel extends BaseViewModel {
    private final BuildingRepository repository;
    private final UhooApp app;
    private MutableLiveData<List<Building>> buildings;
    private MutableLiveData<String> buildingName;

    public BuildingViewModel(BuildingRepository repository, UhooApp app) {
        this.repository = repository;
        this.app = app;
        // buildings starts with no value, so observers get nothing until the first successful
        // load. buildingName starts empty.
        this.buildings = new MutableLiveData<>();
        this.buildingName = new MutableLiveData<>("");
    }

    public final MutableLiveData<String> getBuildingName() {
        return this.buildingName;
    }

    public final MutableLiveData<List<Building>> getBuildings() {
        return this.buildings;
    }

    /**
     * Sets action to the GET_BUILDINGS ordinal before anything else, so observers of loading and
     * error know which request the state belongs to.
     */
    public final void loadBuildings() {
        getAction().setValue(ApiRequestType.GET_BUILDINGS.ordinal());
        getLoading().setValue(true);
        Context context = this.app.getBaseContext();

        ApiClient.Companion.checkConnection(context, new ApiClient.Companion.Callback() {
            @Override
            public void onResult(boolean connected) {
                // Without a connection no request is made: loading is cleared and error is set
                // true. With a connection, error is reset to false first so an earlier offline
                // flag does not remain.
                if (connected) {
                    getError().setValue(false);
                    repository.fetchBuildings(new Function1<CustomResult<? extends List<Building>>, Unit>() {
                        @Override
                        public Unit invoke(CustomResult<? extends List<Building>> it) {
                            switch (it.getStatus()) {
                                case SUCCESS:
                                    getLoading().setValue(false);
                                    List<Building> buildingList = it.getData();
                                    // A SUCCESS without data throws here instead of posting null
                                    // to buildings.
                                    Intrinsics.checkNotNull(buildingList);
                                    getBuildings().setValue(buildingList);
                                    break;
                                case LOADING:
                                    getLoading().setValue(true);
                                    break;
                                case ERROR:
                                    getLoading().setValue(false);
                                    MutableLiveData<String> errorMessage = getErrorMessage();
                                    String message = it.getMessage();
                                    // An ERROR without a message throws here, so the repository
                                    // has to attach a message to every error.
                                    Intrinsics.checkNotNull(message);
                                    errorMessage.setValue(message);
                                    break;
                                // Any other status leaves the state as it is.
                                default:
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
     * Follows the same flow as loadBuildings under the ADD_NEW_BUILDING action. It sends the
     * building's name, address and coordinates to the repository.
     */
    public final void addBuilding(final Building building) {
        getAction().setValue(ApiRequestType.ADD_NEW_BUILDING.ordinal());
        getLoading().setValue(true);
        Context context = this.app.getBaseContext();
        ApiClient.Companion.checkConnection(context, new ApiClient.Companion.Callback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    repository.createBuilding(building.getBuildingName(), building.getAddress(),
                            building.getLatitude(), building.getLongitude(),
                            new Function1<CustomResult<? extends BaseModel>, Unit>() {
                                @Override
                                public Unit invoke(CustomResult<? extends BaseModel> it) {
                                    switch (it.getStatus()) {
                                        case SUCCESS:
                                            getLoading().setValue(false);
                                            // Success publishes the added building's name, not the
                                            // response body, and observers can take the change as
                                            // the sign that the add finished.
                                            getBuildingName().setValue(building.getBuildingName());
                                            break;
                                        case LOADING:
                                            getLoading().setValue(true);
                                            break;
                                        case ERROR:
                                            getLoading().setValue(false);
                                            MutableLiveData<String> errorMessage = getErrorMessage();
                                            String message = it.getMessage();
                                            // As in loadBuildings, an ERROR without a message
                                            // throws.
                                            Intrinsics.checkNotNull(message);
                                            errorMessage.setValue(message);
                                            break;
                                        default:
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
