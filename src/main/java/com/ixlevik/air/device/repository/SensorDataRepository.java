package com.ixlevik.air.device.repository;

import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.data.remote.api.UhooApi;

/**
 * Loads chart colour data for one sensor of a device through UhooApi.
 */
public final class SensorDataRepository extends BaseRepository {
    private final UhooApi apiService;

    public SensorDataRepository(UhooApi apiService) {
        h.u.c.k_2.e(apiService, "apiService");
        this.apiService = apiService;
    }

    /**
     * HOUR uses the hour endpoint. Every other range value uses the day endpoint, and week and
     * month data come from fetchWeekMonthData instead.
     */
    public final void fetchSensorData(DeviceChartActivity.ChartRange range, String serialNumber, String sensorType, h.u.b.l_2<? super CustomResult<? extends NewSensorHourDayData>, h.o> onGetResult) {
        h.u.c.k_2.e(range, "range");
        h.u.c.k_2.e(serialNumber, "serialNumber");
        h.u.c.k_2.e(onGetResult, "onGetResult");
        l.d_2 call;
        // New ChartRange values fall into the default branch and so get day data.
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

    public final void fetchWeekMonthData(String serialNumber, String sensorType, h.u.b.l_2<? super CustomResult<? extends NewSensorWeekMonthData>, h.o> onGetResult) {
        h.u.c.k_2.e(serialNumber, "serialNumber");
        h.u.c.k_2.e(onGetResult, "onGetResult");
        // Week and month share one endpoint. The result type, NewSensorWeekMonthData, differs from
        // the hour and day type.
        enqueueCall(this.apiService.fetchMonthColor(serialNumber, sensorType), new WeekMonthDataCallback(onGetResult));
    }

    /**
     * Wraps hour and day responses. Every error, including 404, is passed on as ERROR with the
     * original code and message.
     */
    private static final class HourDayDataCallback implements ResultCallback<NewSensorHourDayData> {
        final h.u.b.l_2 onGetResult;

        HourDayDataCallback(h.u.b.l_2 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            h.u.c.k_2.e(message, "message");
            if (code == 404) {
                this.onGetResult.d(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            } else {
                this.onGetResult.d(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            }
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(NewSensorHourDayData dataResult) {
            h.u.c.k_2.e(dataResult, "dataResult");
            this.onGetResult.d(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }

    /**
     * Wraps week and month responses. Errors keep their code and message.
     */
    private static final class WeekMonthDataCallback implements ResultCallback<NewSensorWeekMonthData> {
        final h.u.b.l_2 onGetResult;

        WeekMonthDataCallback(h.u.b.l_2 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            h.u.c.k_2.e(message, "message");
            this.onGetResult.d(new CustomResult(CustomResult.Status.ERROR, null, message, code));
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(NewSensorWeekMonthData dataResult) {
            h.u.c.k_2.e(dataResult, "dataResult");
            this.onGetResult.d(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }
}
