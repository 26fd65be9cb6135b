/*
 * Holds hourly or daily history for one device: a list of Data points, each a full NewSensorData
 * that takes its date from a "datetime" string instead of the timestamp. The list starts empty, so
 * getData returns an empty list, not null, when the JSON has no data.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewSensorHourDayData extends BaseModel implements Serializable {

	@Expose
	@SerializedName("data")
	private List<Data> data = new ArrayList<>();
	@Expose
	@SerializedName("usersettings")
	private NewUserSettings userSettings;
	@Expose
	@SerializedName("serialNumber")
	private String serialNumber;




	public List<Data> getData() {
		return data;
	}

	public NewUserSettings getUserSettings() {
		return userSettings;
	}

	public class Data extends NewSensorData {

		/**
		 * Has minute precision, unlike the seconds pattern in NewSensorDeviceData.
		 */
		public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

		@Expose
		@SerializedName("datetime")
		private String dateTime;

		/**
		 * Parses dateTime on every call and caches nothing, and ignores the inherited timestamp.
		 */
		@Override
		public Calendar getCalendarDate() {
			return DateUtils.parseDateEnglish(dateTime,DATE_FORMAT);
		}
	}

}
