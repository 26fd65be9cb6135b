/*
 * Holds weekly or monthly history for one device as a list of per-day Data entries. Each entry
 * has, for each sensor, a DataItem giving the average, minimum and maximum over that period, plus
 * a color for the minimum and for the maximum. getItem picks the DataItem by Sensor.Type, in the
 * same way as NewSensorData.getSensor. The getters here never create empty objects, so any sensor
 * missing from the JSON comes back as null.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewSensorWeekMonthData extends BaseModel implements Serializable {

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

	public class Data  extends BaseModel implements Serializable {

		@Expose
		@SerializedName("pm1")
		private DataItem pm1;

		@Expose
		@SerializedName("pm4")
		private DataItem pm4;

		@Expose
		@SerializedName("day")
		private int day;

		@Expose
		@SerializedName("pm10")
		private DataItem pm10;

		@Expose
		@SerializedName("no2")
		private DataItem no2;

		@Expose
		@SerializedName("co")
		private DataItem co;

		@Expose
		@SerializedName("pressure")
		private DataItem pressure;

		@Expose
		@SerializedName("ozone")
		private DataItem ozone;

		@Expose
		@SerializedName("dust")
		private DataItem dust;

		@Expose
		@SerializedName("co2")
		private DataItem co2;

		@Expose
		@SerializedName("light")
		private DataItem light;

		@Expose
		@SerializedName("humidity")
		private DataItem humidity;

		@Expose
		@SerializedName("sound")
		private DataItem sound;

		@Expose
		@SerializedName("ch2o")
		private DataItem ch2o;

		@Expose
		@SerializedName("temp")
		private DataItem temp;

		@Expose
		@SerializedName("voc")
		private DataItem voc;



		public DataItem getCh2o() {
			return ch2o;
		}

		public DataItem getCo() {
			return co;
		}

		public DataItem getCo2() {
			return co2;
		}
		/**
		 * Has the same mapping as NewSensorData.getSensor: TEMP and any type without its own case
		 * fall to getTemp. The result is null when that sensor was not in the JSON. A null type
		 * throws NullPointerException.
		 */
		public DataItem getItem(Sensor.Type type){
			switch (type){
				case HUMIDITY:return getHumidity();
				case CO2: return getCo2();
				case VOC:return getVoc();
				case DUST:return getDust();
				case PRESSURE:return getPressure();
				case CO:return getCo();
				case OZONE:return getOzone();
				case NO2:return getNo2();
				case PM1:return getPm1();
				case PM4:return getPm4();
				case PM10:return getPm10();
				case CH2O:return getCh2o();
				case LIGHT:return getLight();
				case SOUND:return getSound();
				case TEMP:
				default:return getTemp();
			}
		}

		public DataItem getDust() {
			return dust;
		}

		public DataItem getHumidity() {
			return humidity;
		}

		public DataItem getLight() {
			return light;
		}

		public DataItem getNo2() {
			return no2;
		}

		public DataItem getOzone() {
			return ozone;
		}

		public DataItem getPm1() {
			return pm1;
		}

		public DataItem getPm10() {
			return pm10;
		}

		public DataItem getPm4() {
			return pm4;
		}

		public DataItem getPressure() {
			return pressure;
		}

		public DataItem getSound() {
			return sound;
		}

		public DataItem getTemp() {
			return temp;
		}

		public DataItem getVoc() {
			return voc;
		}
	}

	/**
	 * One sensor's aggregates for a single day entry. The colors are kept as raw strings and
	 * turned into Sensor.Color only when read.
	 */
	public class DataItem  implements Serializable {

		@Expose
		@SerializedName("avg")
		private float avg;

		@Expose
		@SerializedName("maxColor")
		private String maxColor;

		@Expose
		@SerializedName("min")
		private float min;

		@Expose
		@SerializedName("max")
		private float max;

		@Expose
		@SerializedName("minColor")
		private String minColor;

		public float getAvg() {
			return avg;
		}

		public float getMax() {
			return max;
		}

		public float getMin() {
			return min;
		}

		/**
		 * Calls Sensor.parseColor on every call, so the stored string stays unchanged and no
		 * parsed value is cached.
		 */
		public Sensor.Color getMaxColor() {
			return Sensor.parseColor(maxColor);
		}

		public Sensor.Color getMinColor() {
			return Sensor.parseColor(minColor);
		}

	}
}
