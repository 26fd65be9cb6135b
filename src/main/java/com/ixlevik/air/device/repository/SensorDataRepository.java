/*
 * Sensor history for the device chart. fetchSensorData picks an hour or day request by chart
 * range, and fetchWeekMonthData issues the month request. Each goes through
 * BaseRepository.enqueueCall. The two callbacks wrap the outcome in a CustomResult: the server
 * model with code 0 on success, or the error code and message from BaseRepository on failure.
 * Unlike the list fetches in this package, no error code is turned into an empty success here.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.data.remote.api.UhooApi;

import retrofit2.Call;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SensorDataRepository extends BaseRepository {
    private final UhooApi apiService;

    public SensorDataRepository(UhooApi apiService) {
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        this.apiService = apiService;
    }

    /**
     * sensorType has no null check and is forwarded as given to whichever endpoint is chosen.
     */
    public final void fetchSensorData(DeviceChartActivity.ChartRange range, String serialNumber, String sensorType, Function1<? super CustomResult<? extends NewSensorHourDayData>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(range, "range");
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        Call call;
        // Only HOUR selects the hour endpoint; every other ChartRange value, including any added
        // later, falls to the default and requests day data. Both results go to
        // HourDayDataCallback.
        switch (range) {
            case HOUR:
                call = this.apiService.fetchHourColor(serialNumber, sensorType);
                break;
            default:
                call = this.apiService.fetchDayColor(serialNumber, sensorType);
                break;
        }
        enqueueCall(call, new HourDayDataCallback(onGetResult));
    }

    /**
     * Takes no range. It always calls fetchMonthColor, and the result is typed as
     * NewSensorWeekMonthData.
     */
    public final void fetchWeekMonthData(String serialNumber, String sensorType, Function1<? super CustomResult<? extends NewSensorWeekMonthData>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchMonthColor(serialNumber, sensorType), new WeekMonthDataCallback(onGetResult));
    }

    private static final class HourDayDataCallback implements ResultCallback<NewSensorHourDayData> {
        final Function1 onGetResult;

        HourDayDataCallback(Function1 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // A 404 is reported as ERROR with the same message and code as any other failure, not
            // as empty data.
            if (code == 404) {
                this.onGetResult.invoke(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            } else {
                this.onGetResult.invoke(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            }
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(NewSensorHourDayData dataResult) {
            Intrinsics.checkNotNullParameter(dataResult, "dataResult");
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }

    private static final class WeekMonthDataCallback implements ResultCallback<NewSensorWeekMonthData> {
        final Function1 onGetResult;

        WeekMonthDataCallback(Function1 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.ERROR, null, message, code));
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(NewSensorWeekMonthData dataResult) {
            Intrinsics.checkNotNullParameter(dataResult, "dataResult");
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }
}
