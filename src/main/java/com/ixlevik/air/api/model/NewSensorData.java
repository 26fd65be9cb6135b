/*
 * Holds one set of readings from a device: a sensor object per measured quantity, plus the serial
 * number, a timestamp in seconds and a virus score, each mapped from the JSON key named in its
 * SerializedName. The getters for temp, humidity, pressure, CO2, VOC, dust, CO, NO2 and ozone
 * create and store an empty sensor when the field is null, so they never return null. The getters
 * for CH2O, light, PM1, PM4, PM10 and sound return the field as it is, which may be null.
 * getSensor picks one of these getters by Sensor.Type, and the static arrays list which types make
 * up each group.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.Calendar;

public class NewSensorData extends BaseModel implements Serializable {

	/**
	 * All 15 types, in the order TEMP, HUMIDITY, PRESSURE, CO2, VOC, DUST, CO, NO2, OZONE, PM1,
	 * PM4, PM10, CH2O, LIGHT, SOUND.
	 */
	public static final Sensor.Type[] SENSOR_TYPES;
	/**
	 * The first nine entries of SENSOR_TYPES, from TEMP to OZONE; it has no PM, CH2O, LIGHT or
	 * SOUND entries.
	 */
	public static final Sensor.Type[] SENSOR_TYPE_HOMES;
	/**
	 * SENSOR_TYPES without NO2 and OZONE, which leaves 13 entries.
	 */
	public static final Sensor.Type[] SENSOR_TYPE_AURA;
	
	@Expose
	@SerializedName("ch2o")
	private Sensor.CH2O ch2O;
	@Expose
	@SerializedName("co")
	private Sensor.Co co;
	@Expose
	@SerializedName("co2")
	private Sensor.Co2 co2;
	@Expose
	@SerializedName("dust")
	private Sensor.Dust dust;
	@Expose
	@SerializedName("humidity")
	private Sensor.Humidity humidity;
	@Expose
	@SerializedName("light")
	private Sensor.LIGHT light;
	@Expose
	@SerializedName("no2")
	private Sensor.No2 no2;
	@Expose
	@SerializedName("ozone")
	private Sensor.Ozone ozone;
	@Expose
	@SerializedName("pm1")
	private Sensor.PM1 pm1;
	@Expose
	@SerializedName("pm10")
	private Sensor.PM10 pm10;
	@Expose
	@SerializedName("pm4")
	private Sensor.PM4 pm4;
	@Expose
	@SerializedName("pressure")
	private Sensor.Pressure pressure;
	@Expose
	@SerializedName("serialNumber")
	private String serialNumber;
	@Expose
	@SerializedName("sound")
	private Sensor.SOUND sound;
	
	@Expose
	@SerializedName("temp")
	private Sensor.Temp temp;
	/**
	 * Whole seconds; getCalendarDate multiplies by 1000 to get milliseconds.
	 */
	@Expose
	@SerializedName("timestamp")
	private long timestamp;
	@Expose
	@SerializedName("virusScore")
	private int virusScore;
	@Expose
	@SerializedName("voc")
	private Sensor.Voc voc;

	/**
	 * Has no SerializedName, so it is not read from JSON; getCalendarDate fills it on its first
	 * call, and until then toString prints null.
	 */
	private Calendar calendarDate;
	
	public void setCo2(Sensor.Co2 co2) {
		this.co2 = co2;
	}

	public void setDust(Sensor.Dust dust) {
		this.dust = dust;
	}

	public void setHumidity(Sensor.Humidity humidity) {
		this.humidity = humidity;
	}

	public void setLight(Sensor.LIGHT light) {
		this.light = light;
	}

	public void setNo2(Sensor.No2 no2) {
		this.no2 = no2;
	}

	public void setOzone(Sensor.Ozone ozone) {
		this.ozone = ozone;
	}

	public void setPm1(Sensor.PM1 pm1) {
		this.pm1 = pm1;
	}

	public void setPm10(Sensor.PM10 pm10) {
		this.pm10 = pm10;
	}

	public void setPm4(Sensor.PM4 pm4) {
		this.pm4 = pm4;
	}

	public void setPressure(Sensor.Pressure pressure) {
		this.pressure = pressure;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSound(Sensor.SOUND sound) {
		this.sound = sound;
	}

	public void setTemp(Sensor.Temp temp) {
		this.temp = temp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVirusScore(int virusScore) {
		this.virusScore = virusScore;
	}

	public void setVoc(Sensor.Voc voc) {
		this.voc = voc;
	}

	static {
		SENSOR_TYPES = new Sensor.Type[]{Sensor.Type.TEMP, Sensor.Type.HUMIDITY, Sensor.Type.PRESSURE, Sensor.Type.CO2, Sensor.Type.VOC, Sensor.Type.DUST, Sensor.Type.CO, Sensor.Type.NO2, Sensor.Type.OZONE,
				Sensor.Type.PM1, Sensor.Type.PM4, Sensor.Type.PM10, Sensor.Type.CH2O, Sensor.Type.LIGHT, Sensor.Type.SOUND};
		SENSOR_TYPE_HOMES = new Sensor.Type[]{Sensor.Type.TEMP, Sensor.Type.HUMIDITY, Sensor.Type.PRESSURE, Sensor.Type.CO2, Sensor.Type.VOC, Sensor.Type.DUST, Sensor.Type.CO, Sensor.Type.NO2, Sensor.Type.OZONE
		};
		SENSOR_TYPE_AURA = new Sensor.Type[]{Sensor.Type.TEMP, Sensor.Type.HUMIDITY, Sensor.Type.PRESSURE, Sensor.Type.CO2, Sensor.Type.VOC, Sensor.Type.DUST, Sensor.Type.CO, Sensor.Type.PM1, Sensor.Type.PM4, Sensor.Type.PM10, Sensor.Type.CH2O, Sensor.Type.LIGHT, Sensor.Type.SOUND
		};
	}

		/**
		 * Builds the Calendar once and returns that same object on every later call, so a later
		 * setTimestamp does not move the date. For example, a timestamp of 60 becomes 60,000 ms,
		 * one minute after the epoch, in the default time zone.
		 */
		public Calendar getCalendarDate() {
			if (calendarDate == null) {
				calendarDate = Calendar.getInstance();
				calendarDate.setTimeInMillis(getTimestamp() * 1000);
			}
			return calendarDate;
		}

	public Sensor.CH2O getCh2O() {
		return ch2O;
	}

	public Sensor.Co getCo() {
		// Creating the empty sensor on first access and storing it means callers can read it
		// without a null check, and later calls return the same object.
		if(co == null){
			co = new Sensor.Co();
		}
		return co;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Sensor.Co2 getCo2() {
		if(co2 == null){
			co2 = new Sensor.Co2();
		}
		return co2;
	}

	public Sensor.Dust getDust() {
		if(dust == null){
			dust = new Sensor.Dust();
		}
		return dust;
	}

	public Sensor.Humidity getHumidity() {
		if(humidity == null){
			humidity = new Sensor.Humidity();
		}
		return humidity;
	}

	public Sensor.LIGHT getLight() {
		return light;
	}

	public Sensor.No2 getNo2() {
		if(no2 == null){
			no2 = new Sensor.No2();
		}
		return no2;
	}

	public Sensor.Ozone getOzone() {
		if(ozone == null){
			ozone = new Sensor.Ozone();
		}
		return ozone;
	}

	public Sensor.PM1 getPm1() {
		return pm1;
	}

	public Sensor.PM10 getPm10() {
		return pm10;
	}

	public Sensor.PM4 getPm4() {
		return pm4;
	}

	public Sensor.Pressure getPressure() {
		if(pressure == null){
			pressure = new Sensor.Pressure();
		}
		return pressure;
	}

	/**
	 * Each case delegates to the matching getter, so whether the result can be null depends on
	 * that getter: HUMIDITY never gives null, while PM1 can. TEMP and any type without its own
	 * case fall through to getTemp. A null type throws NullPointerException, because a switch on
	 * an enum needs a value.
	 */
	public Sensor getSensor(Sensor.Type type) {
		switch (type) {
			case HUMIDITY:
				return getHumidity();
			case CO2:
				return getCo2();
			case VOC:
				return getVoc();
			case DUST:
				return getDust();
			case PRESSURE:
				return getPressure();
			case CO:
				return getCo();
			case OZONE:
				return getOzone();
			case NO2:
				return getNo2();
			case PM1:
				return getPm1();
			case PM4:
				return getPm4();
			case PM10:
				return getPm10();
			case CH2O:
				return getCh2O();
			case LIGHT:
				return getLight();
			case SOUND:
				return getSound();
			case TEMP:
			default:
				return getTemp();
		}
	}

	public Sensor.SOUND getSound() {
		return sound;
	}

	@Override
	public String toString() {
		// Prints the raw fields rather than calling the getters, so sensors never accessed show as
		// null instead of empty objects.
		return "NewSensorData{" +
				"temp=" + temp +
				", humidity=" + humidity +
				", dust=" + dust +
				", voc=" + voc +
				", co2=" + co2 +
				", co=" + co +
				", pressure=" + pressure +
				", ozone=" + ozone +
				", no2=" + no2 +
				", pm1=" + pm1 +
				", pm4=" + pm4 +
				", pm10=" + pm10 +
				", ch2O=" + ch2O +
				", light=" + light +
				", sound=" + sound +
				", serialNumber='" + serialNumber + '\'' +
				", timestamp=" + timestamp +
				", virusScore=" + virusScore +
				", calendarDate=" + calendarDate +
				'}';
	}

	public Sensor.Temp getTemp() {
		if(temp == null){
			temp = new Sensor.Temp();
		}
		return temp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getVirusScore() {
		return virusScore;
	}

	public Sensor.Voc getVoc() {
		if(voc == null){
			voc = new Sensor.Voc();
		}
		return voc;
	}

	public void setCh2O(Sensor.CH2O ch2O) {
		this.ch2O = ch2O;
	}

	public void setCo(Sensor.Co co) {
		this.co = co;
	}

	/**
	 * Four status levels, with NO_DATA for the case where nothing was reported.
	 */
	public enum StatusColor {
		GREEN, YELLOW, RED, NO_DATA
	}

}
