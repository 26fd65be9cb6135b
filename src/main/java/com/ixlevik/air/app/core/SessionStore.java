/*
 * Holds the signed-in session in memory, filled by the update methods from API responses and read
 * back through getters. It holds the user, device lists, per-serial sensor readings, AQI figures,
 * settings and reference lists. Only the user's identity and credentials, plus region code and
 * timezone, go to the default SharedPreferences; everything else lasts only as long as this
 * object. Settings exist in two shapes, NewUserSettings and UserSettings, and each settings update
 * rebuilds the other shape so both match. Collection getters hand out the live lists and maps, so
 * changes made by callers show up here.
 */
package com.ixlevik.air.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import app.transmit.Logger;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.DeviceRegion;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.LatestAqi;
import com.ixlevik.air.api.model.LatestData;
import com.ixlevik.air.api.model.MonthAqi;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.api.model.ThresholdsDefault;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.api.model.UserConfig;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.data.remote.models.UserSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionStore {

    private final List<Device> devices = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Language> languages = new ArrayList<>();
    private final List<DeviceRegion> deviceRegions = new ArrayList<>();
    private final List<RoomType> roomTypes = new ArrayList<>();
    private final List<Timezone> timezones = new ArrayList<>();
    /**
     * Per-serial device detail, filled by putSensorDeviceData and pruned by updateDevices to the
     * serials still listed.
     */
    private final Map<String, NewSensorDeviceData> sensorDeviceData = new HashMap<>();
    private final Map<String, Thresholds> thresholds = new HashMap<>();
    /**
     * Holds the newest reading per serial, rebuilt from scratch on each updateSensorData.
     */
    private final Map<String, NewSensorData> sensorData = new HashMap<>();
    private final Map<String, LatestAqi> latestAqi = new HashMap<>();
    /**
     * When each device was paired, by lower-cased MAC address: for a while after, its page shows it
     * online before its first reading arrives.
     */
    private final Map<String, Calendar> pairTimes = new HashMap<>();
    private final Map<String, MonthAqi> monthAqi = new HashMap<>();
    /**
     * Only exposed through its getter, so no method here writes to it; logout clears it.
     */
    private final Map<String, Calendar> lastUpdateTimes = new HashMap<>();
    private final List<DeviceV2> devicesV2 = new ArrayList<>();
    private final List<AuraDevice> auraDevices = new ArrayList<>();
    /**
     * Exposed through its getter for callers to fill; logout leaves both aura lists untouched.
     */
    private final List<AuraDevice> auraDevicesCache = new ArrayList<>();

    private String[] sensorNames;
    private NewUserSettings userSettings;

    private UserSettings remoteUserSettings;
    private Locale locale;
    private ThresholdsDefault thresholdsDefault;
    private Bitmap avatar;
    private UserConfig userConfig;
    //latest data api call
    private LatestData latestData;

    private LatestDataV2 latestDataV2;
    private User user;
    /**
     * Set by updateLatestAqi with minutes zeroed, and null until the first non-empty AQI update or
     * after logout.
     */
    private Calendar lastAqiUpdate;
    private Calendar lastSensorUpdate;

    /**
     * Used for every SharedPreferences access; UhooApp passes the application context.
     */
    private Context context;

    public SessionStore(Context context) {
        this.context = context;
        // Resolves and caches the locale at construction, so later getLocale calls keep the
        // language that was active at start-up.
        initLocale(context);
    }

    private void initLocale(Context context) {
        //init locale
        getLocale(context);
    }

    /**
     * Static, so it can be used without an instance. Missing keys give status 2, version 0 and
     * null strings.
     */
    public static User loadUser(Context context) {
        User user = new User();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        user.setStatus(sp.getInt("status", 2));
        user.setToken(sp.getString("token", null));
        user.setRefreshToken(sp.getString("refreshToken", null));
        user.setDeviceId(sp.getString("deviceId", null));
        user.setRole(sp.getString("Role", null));
        user.setRoletype(sp.getString("Roletype", null));
        user.setGivenName(sp.getString("givenName", null));
        user.setLastName(sp.getString("lastName", null));
        user.setGdpr(sp.getString("gdpr", null));
        user.setLanguageCode(sp.getString("language", null));
        user.setVersion(sp.getInt("version", 0));
        return user;
    }

    /**
     * Removes only status and the two tokens from preferences, so device id, names, role, language
     * and version stay on disk, and a later getUser reloads them with status 2 and no token. It
     * then clears push state and notifications through UhooApp.logout and empties the session
     * caches. Languages, regions, room types, timezones, pair times, aura lists, user config and
     * locale are kept.
     */
    public void logout() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("status");
        ed.remove("token");
        ed.remove("refreshToken");
        ed.commit();


        UhooApp.logout(context);
        PushPrefs.reset(context);
        // A null user makes the next getUser reload from preferences.
        user = null;
        devices.clear();
        users.clear();
        sensorDeviceData.clear();
        sensorData.clear();
        thresholds.clear();

        latestAqi.clear();
        monthAqi.clear();
        lastUpdateTimes.clear();

        latestData = null;
        sensorNames = null;
        thresholdsDefault = null;
        userSettings = null;
        avatar = null;
        lastAqiUpdate = null;
        lastSensorUpdate = null;
        devicesV2.clear();
        latestDataV2 = null;
        remoteUserSettings = null;
    }

    public String getRegionCode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "others" when no region has been saved.
        return sp.getString("regionCode", "others");
    }

    public void saveRegionCode(String regionCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("regionCode", regionCode);
        // apply() returns before the write reaches disk, unlike the commit() calls used for
        // credentials.
        ed.apply();
    }

    public String getTimezone() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("timezone", "");
    }

    public void saveTimezone(String timezone) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("timezone", timezone);
        ed.apply();
    }

    /**
     * Loads lazily, so on first use or after logout the user is rebuilt from preferences.
     */
    public User getUser() {
        if (user == null) {
            user = loadUser(context);
        }
        return user;
    }

    public void saveUser(User user) {
        // Overwrites whatever version the caller set, and it changes the caller's object too;
        // loadUser reads this value back later.
        user.setVersion(133);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("status", user.getStatus());
        ed.putString("token", user.getToken());
        ed.putString("refreshToken", user.getRefreshToken());
        ed.putString("deviceId", user.getDeviceId());
        ed.putString("Role", user.getRole());
        ed.putString("Roletype", user.getRoletype());
        // The display name is stored under givenName, so after a reload the given name is whatever
        // getDisplayName returned.
        ed.putString("givenName", user.getDisplayName());
        ed.putString("lastName", user.getLastNameOrDefault());
        ed.putString("gdpr", user.getGdpr());
        ed.putString("language", user.getLanguageCode());
        ed.putInt("version", user.getVersion());
        ed.commit();
        this.user = user;
    }


    /**
     * A null list becomes an empty list, which empties the device list. The input is copied before
     * sorting, so the caller's list keeps its order. Names compare case-insensitively and must be
     * non-null.
     */
    public void updateDevices(List<Device> devices) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        List<Device> newDevicesList = new ArrayList<>(devices);
        Collections.sort(newDevicesList, new Comparator<Device>() {
            @Override
            public int compare(Device d1, Device d2) {
                return d1.getDeviceName().compareToIgnoreCase(d2.getDeviceName());
            }
        });
        this.devices.clear();
        this.devices.addAll(newDevicesList);

        try {
            List<String> serialNumbers = new ArrayList<>();
            for (Device newDevice : newDevicesList) {
                serialNumbers.add(newDevice.getSerialNumber());
            }
            // drop cached data of devices that are no longer listed
            sensorDeviceData.keySet().retainAll(serialNumbers);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void updateLanguages(List<Language> languages) {
        // Null or empty input is ignored, so the previous list is kept.
        if (languages == null || languages.isEmpty()) {
            return;
        }
        this.languages.clear();
        this.languages.addAll(languages);
    }

    public void updateLatestAqi(List<LatestAqi> aques) {
        if (aques == null) {
            aques = new ArrayList<>();
        }

        // The map is rebuilt, so serials missing from the new list lose their AQI. If a serial
        // appears twice, the last entry wins.
        latestAqi.clear();
        for (LatestAqi aqi : aques) {
            latestAqi.put(aqi.getSerialNumber(), aqi);
        }
        if (!latestAqi.isEmpty()) {
            lastAqiUpdate = Calendar.getInstance();
            // Only the minutes are zeroed, so a call at 10:47:30 records 10:00:30, keeping seconds
            // and milliseconds.
            lastAqiUpdate.set(Calendar.MINUTE, 0);
        }
    }

    /**
     * A null response empties both devices and sensor readings but leaves user settings as they
     * were. Otherwise, settings are applied before devices and readings.
     */
    public void updateLatestData(LatestData data) {
        this.latestData = data;

        List<Device> newDeviceList = null;
        List<NewSensorData> newSensorDataList = null;
        if (data != null) {
            newDeviceList = data.getDevices();
            newSensorDataList = data.getData();
            updateUserSettings(data.getUserSettings());
        }
        updateDevices(newDeviceList);
        updateSensorData(newSensorDataList);

    }

    /**
     * Unlike updateLatestData, a null response changes only the stored reference, and devices are
     * replaced only by a non-empty list.
     */
    public void updateLatestDataV2(LatestDataV2 data) {
        this.latestDataV2 = data;

        if (data != null) {
            updateRemoteUserSettings(data.getUserSettings());
            updateDevicesV2(data.getDevices());
        }
    }

    public void updateSensorData(List<NewSensorData> newSensorData) {
        if (newSensorData == null) {
            newSensorData = new ArrayList<>();
        }
        // Clearing first means only the serials in this batch keep readings.
        sensorData.clear();
        for (NewSensorData currentData : newSensorData) {
            NewSensorData data = sensorData.get(currentData.getSerialNumber());
            // Keeps the newest reading per serial. For example, with readings at 10:05 and 10:00
            // for one serial, 10:05 wins in either order. On equal dates the first one seen stays.
            // The date of an entry already kept must be non-null.
            if (data == null || data.getCalendarDate().before(currentData.getCalendarDate())) {
                sensorData.put(currentData.getSerialNumber(), currentData);
            }

        }
        // Stamped even for an empty batch, so it records when the map was last rebuilt.
        lastSensorUpdate = Calendar.getInstance();
    }


    public List<Device> getDevices() {
        return devices;
    }

    public List<DeviceV2> getDevicesV2() {
        return devicesV2;
    }

    public List<Language> getLanguages() {
        return this.languages;
    }

    /**
     * Returns the live map, and no method in this class adds to it.
     */
    public Map<String, Calendar> getPairTimes() {
        return pairTimes;
    }

    public Map<String, LatestAqi> getLatestAqi() {
        return latestAqi;
    }


    public LatestDataV2 getLatestDataV2() {
        return latestDataV2;
    }


    /**
     * Null until updateSensorData first runs, and null again after logout.
     */
    public Calendar getLastSensorUpdate() {
        if (sensorData == null) {
            return Calendar.getInstance();
        }
        return lastSensorUpdate;
    }


    public Map<String, NewSensorData> getSensorData() {
        return sensorData;
    }


    public Map<String, Calendar> getLastUpdateTimes() {
        return lastUpdateTimes;
    }

    /**
     * newSettings must be non-null, since toRemoteSettings reads each of its fields; the remote
     * copy is replaced along with it.
     */
    public void updateUserSettings(NewUserSettings newSettings) {
        this.userSettings = newSettings;
        this.remoteUserSettings = this.toRemoteSettings(newSettings);
    }

    public NewUserSettings getUserSettings() {
        // A blank NewUserSettings is created on first read, but remoteUserSettings is not derived
        // from it.
        if (userSettings == null) {
            userSettings = new NewUserSettings();
        }
        return userSettings;
    }

    /**
     * Returns the offline serial numbers reported by the last LatestData, or a new empty list when
     * none has been stored.
     */
    public List<String> getSerialNumbers() {
        if (latestData != null) {
            return latestData.getOfflineSerialNumbers();
        } else {
            return new ArrayList<>();
        }
    }


    public boolean isAvailable() {
        return true;
    }

    /**
     * Builds a new list on each call, keeping the name order set by updateDevices.
     */
    public List<Device> getActiveDevices() {

        List<Device> activeList = new ArrayList<>();

        for (Device d : devices) {
            if (d.isEnabled())
                activeList.add(d);
        }

        return activeList;
    }

    /**
     * The context is used only on the first call, and later calls return the cached locale. On API
     * 24 and above, the first entry of the locale list is taken.
     */
    public Locale getLocale(Context context) {

        if (locale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        }

        return locale;
    }

    public void updateDeviceRegions(List<DeviceRegion> dr) {
        if (dr == null || dr.isEmpty()) {
            return;
        }
        this.deviceRegions.clear();
        this.deviceRegions.addAll(dr);
    }

    public List<DeviceRegion> getDeviceRegions() {
        return deviceRegions;
    }

    public void updateRoomTypes(List<RoomType> rt) {
        if (rt == null || rt.isEmpty()) {
            return;
        }
        this.roomTypes.clear();
        this.roomTypes.addAll(rt);
    }

    public List<RoomType> getRoomTypes() {
        return roomTypes;
    }

    /**
     * A null serial is ignored. Null data is stored as an entry, and non-null data only if it
     * carries a calendar date, so undated data never replaces what is cached.
     */
    public void putSensorDeviceData(String serialNumber, NewSensorDeviceData newSensorDeviceData) {
        if (serialNumber == null) {return;}
        if (newSensorDeviceData == null || newSensorDeviceData.getCalendarDate() != null) {
            sensorDeviceData.put(serialNumber, newSensorDeviceData);
        }

    }

    /**
     * Returns null for a null serial, an unknown serial or a stored null entry alike.
     */
    public NewSensorDeviceData getSensorDeviceData(String serialNumber) {
        if (serialNumber != null) {
            return sensorDeviceData.get(serialNumber);
        } else {
            return null;
        }

    }

    public ThresholdsDefault getThresholdsDefault() {
        return thresholdsDefault;
    }

    public void setThresholdsDefault(ThresholdsDefault thresholdsDefault) {
        this.thresholdsDefault = thresholdsDefault;
    }

    public void updateTimezones(List<Timezone> tz) {
        if (tz == null || tz.isEmpty()) {
            return;
        }
        this.timezones.clear();
        this.timezones.addAll(tz);
    }

    public List<Timezone> getTimezones() {
        return timezones;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public UserSettings getRemoteUserSettings() {
        // Same lazy default as getUserSettings, without deriving the other shape.
        if (remoteUserSettings == null) {
            remoteUserSettings = new UserSettings();
        }
        return remoteUserSettings;
    }

    /**
     * remoteUserSettings must be non-null, since toUserSettings reads each of its fields.
     */
    public void updateRemoteUserSettings(UserSettings remoteUserSettings) {
        this.remoteUserSettings = remoteUserSettings;
        this.userSettings = this.toUserSettings(remoteUserSettings);
    }

    public void updateDevicesV2(List<DeviceV2> devicesV2) {

        // Null or empty input keeps the previous list. The passed list is sorted in place, so the
        // caller sees the new order.
        if (devicesV2 == null || devicesV2.size() <= 0) {return;}
        Collections.sort(devicesV2, (d1, d2) -> d1.getName().compareToIgnoreCase(d2.getName()));
        this.devicesV2.clear();
        this.devicesV2.addAll(devicesV2);
    }

    public void updateLanguage(Language language) {
        // Uses the user field directly, so getUser or saveUser must have run first; only the
        // language key is rewritten.
        user.setLanguage(language);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("language", user.getLanguageCode());
        ed.commit();
    }

    /**
     * Like updateLanguage, this needs the user field loaded first; it persists only the four
     * changed fields.
     */
    public void updateCredentials(String refreshToken, String token, String gdpr, Language language) {
        this.user.setRefreshToken(refreshToken);
        this.user.setToken(token);
        this.user.setGdpr(gdpr);
        this.user.setLanguage(language);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("refreshToken", user.getRefreshToken());
        ed.putString("token", user.getToken());
        ed.putString("gdpr", user.getGdpr());
        ed.putString("language", user.getLanguageCode());
        ed.commit();

    }

    /**
     * Persists the current user as it is, without stamping a version the way saveUser does;
     * getUser loads the user first if needed.
     */
    public void saveCurrentUser() {
        User u = getUser();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("status", u.getStatus());
        ed.putString("token", u.getToken());
        ed.putString("refreshToken", u.getRefreshToken());
        ed.putString("deviceId", u.getDeviceId());
        ed.putString("Role", u.getRole());
        ed.putString("Roletype", u.getRoletype());
        ed.putString("givenName", u.getDisplayName());
        ed.putString("lastName", u.getLastNameOrDefault());
        ed.putString("gdpr", u.getGdpr());
        ed.putString("language", u.getLanguageCode());
        ed.putInt("version", u.getVersion());
        ed.commit();
        user = u;
    }

    public List<AuraDevice> getAuraDevices() {
        return auraDevices;
    }

    public List<AuraDevice> getAuraDevicesCache() {
        return auraDevicesCache;
    }

    /**
     * Copies the sixteen settings field by field in the constructor's argument order. A new
     * setting must be added both here and in toUserSettings to survive a round trip.
     */
    public UserSettings toRemoteSettings(NewUserSettings newSettings) {
        UserSettings remote = new UserSettings(
                newSettings.getDataView(),
                newSettings.getTemp(),
                newSettings.getHumidity(),
                newSettings.getPressure(),
                newSettings.getDust(),
                newSettings.getCo(),
                newSettings.getCo2(),
                newSettings.getVoc(),
                newSettings.getNo2(),
                newSettings.getOzone(),
                newSettings.getPm1(),
                newSettings.getPm4(),
                newSettings.getPm10(),
                newSettings.getCh2o(),
                newSettings.getLight(),
                newSettings.getSound()
        );
        return remote;
    }

    public NewUserSettings toUserSettings(UserSettings remote) {
        NewUserSettings newSettings = new NewUserSettings();

        newSettings.setDataView(remote.getDataView());
        newSettings.setTemp(remote.getTemp());
        newSettings.setHumidity(remote.getHumidity());
        newSettings.setPressure(remote.getPressure());
        newSettings.setDust(remote.getDust());
        newSettings.setCo(remote.getCo());
        newSettings.setCo2(remote.getCo2());
        newSettings.setVoc(remote.getVoc());
        newSettings.setNo2(remote.getNo2());
        newSettings.setOzone(remote.getOzone());
        newSettings.setPm1(remote.getPm1());
        newSettings.setPm4(remote.getPm4());
        newSettings.setPm10(remote.getPm10());
        newSettings.setCh2o(remote.getCh2o());
        newSettings.setLight(remote.getLight());
        newSettings.setSound(remote.getSound());

        return newSettings;
    }
}
