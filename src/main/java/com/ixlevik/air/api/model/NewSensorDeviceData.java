/*
 * Wraps one reading from a device: the reading itself as a NewSensorData, with the device's ssid,
 * serial number, a date string, a time difference, calibration, user settings, thresholds and a
 * virus score. getData and getThresholds create and store an empty object when the field is null,
 * so they always return the same non-null instance. getUserSettings instead returns a new default
 * object on each call when the field is null. The date comes as a string in DATE_FORMAT and is
 * turned into a Calendar by getCalendarDate.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

public class NewSensorDeviceData extends BaseModel implements Serializable {

	/**
	 * Pattern used to parse the date field, for example "2000-01-31 13:05:09".
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Expose
	@SerializedName("date")
	private String date;
	@Expose
	@SerializedName("ssid")
	private String ssid;
	@Expose
	@SerializedName("serialNumber")
	private String serialNumber;
	@Expose
	@SerializedName("timeDiff")
	private long timeDiff;
	/**
	 * A boxed Integer, so a missing value stays null rather than becoming 0.
	 */
	@Expose
	@SerializedName("calibration")
	private Integer calibration;
	@Expose
	@SerializedName("usersettings")
	private NewUserSettings userSettings;
	@Expose
	@SerializedName("data")
	private NewSensorData data;
	@Expose
	@SerializedName("threshold")
	private Thresholds thresholds;
	@Expose
	@SerializedName("virusScore")
	private int virusScore;

	/**
	 * Starts as true and is not read from JSON; in this class only toString reads it.
	 */
	private boolean isUpdated = true;
	private Calendar calendarDate;

	/**
	 * Parses the date string again on every call and overwrites calendarDate with the result.
	 * Because of this, a value passed to setCalendarDate is replaced the next time this getter
	 * runs.
	 */
	public Calendar getCalendarDate() {
		calendarDate = DateUtils.parseDateEnglish(date, DATE_FORMAT);
		return calendarDate;
	}

	public Integer getCalibration() {
		return calibration;
	}

	public NewSensorData getData() {
		if(data == null){
			data = new NewSensorData();
		}
		return data;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSsid() {
		// A null ssid or the literal "ssid" is shown as "--".
		if(ssid == null || ssid.equals("ssid")) return "--";
		return ssid;
	}

	public Thresholds getThresholds() {
		if(thresholds == null)
			thresholds= new Thresholds();
		return thresholds;
	}

	public long getTimeDiff() {
		return timeDiff;
	}

	public NewUserSettings getUserSettings() {
		// The default object is not stored, so each call with a null field returns a fresh
		// instance, and changes made to it are lost.
		return userSettings == null ? new NewUserSettings() : userSettings;
	}

	public int getVirusScore() {
		return virusScore;
	}

	public void setCalendarDate(Calendar calendarDate) {
		this.calendarDate = calendarDate;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCalibration(Integer calibration) {
		this.calibration = calibration;
	}

	public void setData(NewSensorData data) {
		this.data = data;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setThresholds(Thresholds thresholds) {
		this.thresholds = thresholds;
	}

	public void setTimeDiff(long timeDiff) {
		this.timeDiff = timeDiff;
	}

	@Override
	public String toString() {
		return "NewSensorDeviceData{" +
				"date='" + date + '\'' +
				", ssid='" + ssid + '\'' +
				", serialNumber='" + serialNumber + '\'' +
				", timeDiff=" + timeDiff +
				", calibration=" + calibration +
				", userSettings=" + userSettings +
				", data=" + data +
				", thresholds=" + thresholds +
				", virusScore=" + virusScore +
				", isUpdated=" + isUpdated +
				", calendarDate=" + calendarDate +
				", message='" + message + '\'' +
				", status=" + status +
				'}';
	}

	public void setUserSettings(NewUserSettings userSettings) {
		this.userSettings = userSettings;
	}
}
