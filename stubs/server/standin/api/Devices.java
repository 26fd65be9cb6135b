// API stand-in: a small working replacement for the vendor's cloud API (see StandInServer). Not the vendor's code.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device calls: latest data (v1 and v2), device data and charts, thresholds, alert settings, details, setup and
 * pairing (Home and Aura), buildings, data download, and readings posted to the stand-in.
 */
final class Devices {
    private final Store store;

    Devices(Store store) {
        this.store = store;
    }

    void handle(Call c, Store.Account a) {
        switch (c.path) {
            case "checkproddevice":
                // 200 for a MAC address the maker produced (devices.json), 404 for any other.
                if (store.deviceByMac(c.required("macAddress")) == null) throw new Call.Failure(404, "Unknown device.");
                c.ok("Known device.");
                return;
            case "device/whoami": {
                Store.Device d = store.deviceByMac(c.required("macAddress"));
                if (d == null) throw new Call.Failure(404, "Unknown device.");
                // type 0: the device already has its region; 1: the app asks the user for one.
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.addProperty("type", d.region == null ? 1 : 0);
                c.json(o);
                return;
            }
            case "getalllatestdatav2":
            case "wtvsRh/businessdevicelist":
                latestV2(c, a);
                return;
            case "getalllatestdata":
                latestV1(c, a);
                return;
            case "wtvsRh/getdevicedata":
                c.json(deviceData(a, store.visibleDevice(a, c.required("serialNumber"))));
                return;
            case "wtvsRh/gethourcolor":
                chart(c, a, 3600L, 0);
                return;
            case "wtvsRh/getdaycolor":
                chart(c, a, 86400L, 3600);
                return;
            case "wtvsRh/getweekcolor":
                days(c, a, Calendar.WEEK_OF_YEAR);
                return;
            case "wtvsRh/getmonthcolor":
                days(c, a, Calendar.MONTH);
                return;
            case "wtvsRh/thresholddefault": {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.add("data", store.thresholdsJson(a, store.defaultThresholds()));
                o.add("usersettings", store.settingsJson(a));
                c.json(o);
                return;
            }
            case "wtvsRh/getdevicethreshold":
                c.json(Api.withStatus(store.thresholdsJson(a, store.visibleDevice(a, c.required("serialNumber")).thresholds)));
                return;
            case "thresholdupdateall":
                editThresholds(c, a);
                return;
            case "getnotifsettings":
                c.json(alerts(store.visibleDevice(a, c.required("serialNumber"))));
                return;
            case "notifsettings":
                setAlert(c, a);
                return;
            case "getdevicedetails":
                c.json(details(store.visibleDevice(a, c.required("serialNumber"))));
                return;
            case "test/editdevicedetails":
                saveDetails(c, store.ownedDevice(a, c.required("serialNumber")), false);
                return;
            case "test/savecorporatedevice":
            case "savedeviceconsumer": {
                // An Aura device set aside for the user (pending) becomes the user's as it is registered.
                Store.Device pending = store.device(c.required("serialNumber"));
                if (pending.owner == null && a.username.equalsIgnoreCase(pending.linkedEmail)) claim(a, pending, null);
            }
                saveDetails(c, store.ownedDevice(a, c.required("serialNumber")), true);
                return;
            case "pairdevice":
                pair(c, a);
                return;
            case "unclaimeddevicelist":
                unclaimed(c, a);
                return;
            case "getdevicestatus":
                deviceStatus(c, a);
                return;
            case "pairauradevice":
                pairAura(c, a);
                return;
            case "transferpairdevice":
                transferRequest(c, a);
                return;
            case "getbuilding":
                buildings(c, a);
                return;
            case "addbuilding":
                addBuilding(c, a);
                return;
            case "wtvsRh/datahouravg":
                download(c, a, true);
                return;
            case "wtvsRh/dataminute":
                download(c, a, false);
                return;
        }
        throw new Call.Failure(404, "Unknown call: " + c.method + " /" + c.path);
    }

    // ---- time helpers

    private static String format(long seconds, String pattern, String zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(seconds * 1000L));
    }

    /** prevDateTime ("yyyy-MM-dd HH:mm:ss", device time) or now: the start of a chart's period. */
    private static long start(Call c, Store.Device d) {
        String prev = c.field("prevDateTime");
        if (prev == null || prev.isEmpty()) return Store.now();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone(d.zone()));
            return f.parse(prev).getTime() / 1000L;
        } catch (ParseException e) {
            throw new Call.Failure(400, "prevDateTime is not yyyy-MM-dd HH:mm:ss: " + prev);
        }
    }

    /** Minutes since the device's last reading. */
    private long minutesSinceLast(Store.Device d) {
        Store.Reading r = d.latest();
        long since = r == null ? Long.MAX_VALUE / 120 : Store.now() - r.timestamp;
        return Math.max(0, since / 60L);
    }

    private boolean offline(Store.Device d) {
        return minutesSinceLast(d) > store.config.get("offlineMinutes").getAsLong();
    }

    // ---- latest data

    /** One reading as NewSensorData: serialNumber, timestamp (s), virusScore and {value,color,dot} per sensor. */
    private JsonObject sensorData(Store.Account a, Store.Device d, Store.Reading r) {
        JsonObject o = new JsonObject();
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("timestamp", r.timestamp);
        if (r.scores.containsKey("virus")) o.addProperty("virusScore", r.scores.get("virus"));
        for (Map.Entry<String, Double> v : r.values.entrySet()) {
            o.add(v.getKey(), store.sensorJson(a, d, v.getKey(), v.getValue()));
        }
        return o;
    }

    /** A device as DeviceV2 reads it, with its latest reading as data[0]. */
    private JsonObject deviceV2(Store.Account a, Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("name", d.name);
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("macAddress", d.macAddress);
        o.addProperty("status", d.isOwner(a) ? 1 : 0);
        o.addProperty("latitude", d.latitude);
        o.addProperty("longitude", d.longitude);
        o.addProperty("home", building(d));
        o.addProperty("createdAt", d.createdAt == null ? "" : d.createdAt);
        o.addProperty("server", d.region == null ? "" : d.region);
        o.addProperty("calibration", d.calibration);
        o.addProperty("ssid", d.ssid);
        o.addProperty("location", d.zone());
        o.addProperty("city", d.city);
        o.addProperty("city_ios", d.city);
        o.addProperty("version", d.version);
        o.add("threshold", store.thresholdsJson(a, d.thresholds));
        JsonArray data = new JsonArray();
        Store.Reading r = d.latest();
        if (r != null) {
            JsonObject item = new JsonObject();
            JsonArray values = new JsonArray();
            for (Map.Entry<String, Double> v : r.values.entrySet()) {
                JsonObject s = store.sensorJson(a, d, v.getKey(), v.getValue());
                s.addProperty("sensorType", v.getKey());
                values.add(s);
            }
            item.add("sensor_values", values);
            JsonArray scores = new JsonArray();
            for (Map.Entry<String, Integer> s : r.scores.entrySet()) {
                JsonObject score = new JsonObject();
                score.addProperty("type", s.getKey());
                score.addProperty("value", s.getValue());
                scores.add(score);
            }
            item.add("scores", scores);
            item.addProperty("timestamp", r.timestamp);
            item.addProperty("timeDiff", minutesSinceLast(d));
            data.add(item);
        }
        o.add("data", data);
        o.addProperty("offline", offline(d) ? 1 : 0);
        o.addProperty("offline_timestamp", r == null ? 0 : r.timestamp);
        o.addProperty("timeDiff", Math.min(minutesSinceLast(d), Integer.MAX_VALUE));
        o.addProperty("roomName", roomName(d.roomTypeId));
        o.addProperty("floor", d.floor);
        o.addProperty("register", d.registered ? 1 : 0);
        return o;
    }

    private String building(Store.Device d) {
        for (Store.Building b : store.buildings) if (b.buildingId.equals(d.buildingId)) return b.buildingName;
        return "";
    }

    String roomName(int roomTypeId) {
        for (JsonElement e : store.read("rooms.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == roomTypeId) return e.getAsJsonObject().get("name").getAsString();
        }
        return "";
    }

    /** getalllatestdatav2: all the user's devices, or the one named by serialNumber (POST). */
    private void latestV2(Call c, Store.Account a) {
        String serial = c.field("serialNumber");
        JsonArray list = new JsonArray();
        if (serial != null && !serial.isEmpty()) {
            list.add(deviceV2(a, store.visibleDevice(a, serial)));
        } else {
            for (Store.Device d : store.devicesOf(a)) {
                if (!c.path.equals("wtvsRh/businessdevicelist") || d.version >= 100) list.add(deviceV2(a, d));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("devices", list);
        o.add("userSettings", store.settingsJson(a));
        c.json(o);
    }

    /** A device as the older Device model reads it. */
    private JsonObject deviceV1(Store.Account a, Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("name", d.name);
        o.addProperty("deviceName", d.name);
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("macAddress", d.macAddress);
        o.addProperty("server", "eu".equalsIgnoreCase(d.region) ? 1 : 0);
        if (d.createdAt != null) o.addProperty("createdAt", d.createdAt);
        Store.Reading r = d.latest();
        if (r != null) o.addProperty("lastSyncTime", format(r.timestamp, "yyyy-MM-dd HH:mm:ss", d.zone()));
        o.addProperty("ssid", d.ssid);
        Store.Account owner = store.account(d.owner);
        o.addProperty("OwnerName", owner == null ? "" : owner.username);
        o.addProperty("calibration", d.calibration);
        o.addProperty("latitude", d.latitude);
        o.addProperty("longitude", d.longitude);
        o.addProperty("timeDiff", Math.min(minutesSinceLast(d), Integer.MAX_VALUE));
        return o;
    }

    /** getalllatestdata: devices online and offline, and the latest reading of each. */
    private void latestV1(Call c, Store.Account a) {
        JsonArray online = new JsonArray(), offline = new JsonArray(), data = new JsonArray();
        for (Store.Device d : store.devicesOf(a)) {
            (offline(d) ? offline : online).add(deviceV1(a, d));
            if (d.latest() != null) data.add(sensorData(a, d, d.latest()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("devices", online);
        o.add("offline", offline);
        o.add("data", data);
        o.add("userSettings", store.settingsJson(a));
        c.json(o);
    }

    /** wtvsRh/getdevicedata: NewSensorDeviceData of one device. */
    private JsonObject deviceData(Store.Account a, Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        Store.Reading r = d.latest();
        if (r != null) o.addProperty("date", format(r.timestamp, "yyyy-MM-dd HH:mm:ss", d.zone()));
        o.addProperty("ssid", d.ssid);
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("timeDiff", Math.min(minutesSinceLast(d), Integer.MAX_VALUE));
        o.addProperty("calibration", d.calibration);
        o.add("usersettings", store.settingsJson(a));
        o.add("data", r == null ? new JsonObject() : sensorData(a, d, r));
        o.add("threshold", store.thresholdsJson(a, d.thresholds));
        o.addProperty("virusScore", r == null || !r.scores.containsKey("virus") ? 0 : r.scores.get("virus"));
        return o;
    }

    // ---- charts

    private List<Store.Reading> between(Store.Device d, long from, long to) {
        List<Store.Reading> list = new ArrayList<>();
        for (Store.Reading r : d.readings) if (r.timestamp > from && r.timestamp <= to) list.add(r);
        return list;
    }

    /** Average of each sensor over a group of readings, stamped with the group's start. */
    private static Store.Reading average(List<Store.Reading> group, long start) {
        Store.Reading avg = new Store.Reading();
        avg.timestamp = start;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Reading r : group) {
            for (Map.Entry<String, Double> v : r.values.entrySet()) {
                avg.values.merge(v.getKey(), v.getValue(), Double::sum);
                counts.merge(v.getKey(), 1, Integer::sum);
            }
        }
        avg.values.replaceAll((k, v) -> v / counts.get(k));
        return avg;
    }

    /**
     * Hour and day charts (NewSensorHourDayData): the period that starts at prevDateTime (the app sends the start of the
     * hour or the day it shows), one item per slot of it, as the app's x axis counts them (a minute of the hour chart,
     * an hour of the day chart): the average of the slot's readings, or null for a slot without any.
     */
    private void chart(Call c, Store.Account a, long period, long bucket) {
        Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
        long from = start(c, d);
        long slot = bucket == 0 ? 60 : bucket;
        JsonArray data = new JsonArray();
        for (long start = from; start < from + period; start += slot) {
            List<Store.Reading> readings = between(d, start - 1, start + slot - 1);
            if (readings.isEmpty()) {
                data.add(com.google.gson.JsonNull.INSTANCE);
                continue;
            }
            JsonObject item = sensorData(a, d, average(readings, start));
            item.addProperty("datetime", format(start, "yyyy-MM-dd HH:mm", d.zone()));
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("serialNumber", d.serialNumber);
        o.add("data", data);
        o.add("usersettings", store.settingsJson(a));
        c.json(o);
    }

    /**
     * Week and month charts (NewSensorWeekMonthData): the period (a week or a month, by the Calendar field) that starts
     * at prevDateTime (the app sends the first day of the month it shows), one item per day of it, as the app's x axis
     * counts them (day of the month less one): avg/min/max of each sensor with colors, or null for a day without readings.
     */
    private void days(Call c, Store.Account a, int period) {
        Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(d.zone()), Locale.ENGLISH);
        day.setTimeInMillis(start(c, d) * 1000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) day.clone();
        to.add(period, 1);
        JsonArray data = new JsonArray();
        while (day.before(to)) {
            long start = day.getTimeInMillis() / 1000L;
            int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            day.add(Calendar.DAY_OF_MONTH, 1);
            List<Store.Reading> readings = between(d, start - 1, day.getTimeInMillis() / 1000L - 1);
            if (readings.isEmpty()) {
                data.add(com.google.gson.JsonNull.INSTANCE);
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("day", dayOfMonth);
            Map<String, double[]> stats = new LinkedHashMap<>(); // min, max, sum, count
            for (Store.Reading r : readings) {
                for (Map.Entry<String, Double> v : r.values.entrySet()) {
                    double[] s = stats.computeIfAbsent(v.getKey(), k -> new double[]{Double.MAX_VALUE, -Double.MAX_VALUE, 0, 0});
                    s[0] = Math.min(s[0], v.getValue());
                    s[1] = Math.max(s[1], v.getValue());
                    s[2] += v.getValue();
                    s[3]++;
                }
            }
            for (Map.Entry<String, double[]> s : stats.entrySet()) {
                String sensor = s.getKey();
                JsonObject unit = store.unit(a, sensor);
                double[] v = s.getValue();
                JsonObject stat = new JsonObject();
                stat.addProperty("avg", Store.round(Store.toUnit(unit, v[2] / v[3])));
                stat.addProperty("min", Store.round(Store.toUnit(unit, v[0])));
                stat.addProperty("max", Store.round(Store.toUnit(unit, v[1])));
                stat.addProperty("minColor", Store.color(d.thresholds, sensor, v[0]));
                stat.addProperty("maxColor", Store.color(d.thresholds, sensor, v[1]));
                item.add(sensor, stat);
            }
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("serialNumber", d.serialNumber);
        o.add("data", data);
        o.add("usersettings", store.settingsJson(a));
        c.json(o);
    }

    // ---- thresholds and alerts

    /** Field prefix of each sensor in thresholdupdateall (ApiRequests.editThresholds). */
    private static final String[][] THRESHOLD_FIELDS = {{"temp", "t"}, {"humidity", "h"}, {"pressure", "p"},
            {"dust", "d"}, {"voc", "v"}, {"co", "co"}, {"co2", "co2"}, {"ozone", "o"}, {"no2", "no2"}, {"pm1", "pm1"},
            {"pm4", "pm4"}, {"pm10", "pm10"}, {"ch2o", "ch2o"}, {"light", "light"}, {"sound", "sound"}};

    private void editThresholds(Call c, Store.Account a) {
        Store.Device d = store.ownedDevice(a, c.required("serialNumber"));
        JsonObject updated = d.thresholds.deepCopy();
        for (String[] f : THRESHOLD_FIELDS) {
            String min = c.field(f[1] + "min"), max = c.field(f[1] + "max");
            if (min == null && max == null) continue;
            JsonObject unit = store.unit(a, f[0]);
            JsonObject t = updated.has(f[0]) ? updated.getAsJsonObject(f[0]) : new JsonObject();
            try {
                if (min != null) t.addProperty("min", Store.fromUnit(unit, Double.parseDouble(min)));
                if (max != null) t.addProperty("max", Store.fromUnit(unit, Double.parseDouble(max)));
            } catch (NumberFormatException e) {
                throw new Call.Failure(400, "Not a number: " + f[1] + "min/max");
            }
            if (t.get("min").getAsDouble() > t.get("max").getAsDouble()) {
                throw new Call.Failure(400, "The lower limit of " + f[0] + " is above its upper limit.");
            }
            if (!t.has("aMin") || t.get("aMin").getAsDouble() > t.get("min").getAsDouble()) t.add("aMin", t.get("min"));
            if (!t.has("aMax") || t.get("aMax").getAsDouble() < t.get("max").getAsDouble()) t.add("aMax", t.get("max"));
            updated.add(f[0], t);
        }
        d.thresholds = updated;
        c.ok("The thresholds of " + d.name + " were saved.");
    }

    private JsonObject alerts(Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        for (String sensor : Store.SENSORS) o.addProperty(sensor, d.alerts.getOrDefault(sensor, true));
        return o;
    }

    /** notifsettings: a JSON body {serialNumber, sensor, enable}. */
    private void setAlert(Call c, Store.Account a) {
        JsonObject body = c.jsonObject("json");
        Store.Device d = store.visibleDevice(a, body.get("serialNumber").getAsString());
        String sensor = body.get("sensor").getAsString();
        if (!java.util.Arrays.asList(Store.SENSORS).contains(sensor)) throw new Call.Failure(400, "Unknown sensor: " + sensor);
        d.alerts.put(sensor, body.get("enable").getAsBoolean());
        c.ok("Saved.");
    }

    // ---- details, setup, pairing

    private JsonObject details(Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("deviceName", d.name);
        o.addProperty("macAddress", d.macAddress);
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("firmwareInfo", d.firmware);
        Store.Reading r = d.latest();
        if (r != null) o.addProperty("lastSyncTime", format(r.timestamp, "yyyy-MM-dd HH:mm:ss", d.zone()));
        o.addProperty("location", d.zone());
        o.addProperty("floor", String.valueOf(d.floor));
        o.addProperty("room", roomName(d.roomTypeId));
        o.addProperty("ssid", d.ssid);
        return o;
    }

    /** test/editdevicedetails, test/savecorporatedevice, savedeviceconsumer. */
    private void saveDetails(Call c, Store.Device d, boolean register) {
        String name = c.field("deviceName");
        if (name != null && name.isEmpty()) throw new Call.Failure(400, "Please enter a name.");
        if (name != null) d.name = name;
        if (c.field("roomTypeId") != null) {
            int room = c.intField("roomTypeId", d.roomTypeId);
            if (roomName(room).isEmpty()) throw new Call.Failure(400, "Unknown room type: " + room);
            d.roomTypeId = room;
        }
        d.floor = c.intField("floor", d.floor);
        if (c.field("location") != null && !c.field("location").isEmpty()) d.location = c.field("location");
        if (c.field("buildingId") != null && !c.field("buildingId").isEmpty()) d.buildingId = c.field("buildingId");
        if (register) d.registered = true;
        c.ok(register ? d.name + " is set up." : "The details of " + d.name + " were saved.");
    }

    private void claim(Store.Account a, Store.Device d, String zone) {
        if (d.owner != null && !d.isOwner(a)) throw new Call.Failure(400, "This device belongs to another account.");
        if (d.owner == null) {
            d.owner = a.username;
            d.createdAt = format(Store.now(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        }
        if (zone != null && !zone.isEmpty()) d.region = zone;
        d.linkedEmail = null;
    }

    /** pairdevice: the Home monitor found by its MAC address becomes the user's; the reply names its serial number. */
    private void pair(Call c, Store.Account a) {
        Store.Device d = store.deviceByMac(c.required("macAddress"));
        if (d == null) throw new Call.Failure(404, "Unknown device.");
        claim(a, d, c.field("zone"));
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("serialNumber", d.serialNumber);
        o.addProperty("macAddress", d.macAddress);
        c.json(o);
    }

    /** Aura status codes (AuraDevice.StatusCode) of a device as the user sees it. */
    private static int statusCode(Store.Account a, Store.Device d) {
        if (d.owner == null) {
            if (d.linkedEmail == null) return 1011; // NEW
            return d.linkedEmail.equalsIgnoreCase(a.username) ? 1012 : 1013; // PENDING, LINKED_TO_EMAIL
        }
        // The user's own device: REGISTERED once imported, else NEW (pairing it again changes nothing).
        if (d.isOwner(a)) return d.registered ? 1014 : 1011;
        return d.registered ? 1016 : 1015; // REGISTERED_TO_ACCOUNT, LINKED_TO_ACCOUNT (another account)
    }

    private JsonObject aura(Store.Account a, Store.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("version", d.version);
        o.addProperty("macAddress", d.macAddress);
        o.addProperty("serialNumber", d.serialNumber);
        int code = statusCode(a, d);
        o.addProperty("statuscode", code);
        o.addProperty("email", code == 1013 ? d.linkedEmail : "");
        return o;
    }

    /** Aura devices set aside for the user's e-mail and not yet paired. */
    private void unclaimed(Call c, Store.Account a) {
        JsonArray list = new JsonArray();
        for (Store.Device d : store.devices.values()) {
            if (d.owner == null && a.username.equalsIgnoreCase(d.linkedEmail)) list.add(aura(a, d));
        }
        c.json(list);
    }

    /** getdevicestatus: a JSON body {"serialNumbers":[...]}; unknown serial numbers are left out. */
    private void deviceStatus(Call c, Store.Account a) {
        JsonObject body = c.jsonObject("json");
        JsonArray list = new JsonArray();
        for (JsonElement serial : body.getAsJsonArray("serialNumbers")) {
            Store.Device d = store.devices.get(serial.getAsString());
            if (d != null) list.add(aura(a, d));
        }
        c.json(list);
    }

    private void pairAura(Call c, Store.Account a) {
        Store.Device d = store.device(c.required("serialNumber"));
        if (d.linkedEmail != null && !d.linkedEmail.equalsIgnoreCase(a.username)) {
            throw new Call.Failure(400, "This device is set aside for " + d.linkedEmail + ".");
        }
        claim(a, d, c.field("zone"));
        c.ok(d.serialNumber + " is paired with your account.");
    }

    /**
     * transferpairdevice: a device set aside for the user is handed on to the e-mail given; of any other device, the
     * account it is registered or set aside for is asked to hand it over (by e-mail).
     */
    private void transferRequest(Call c, Store.Account a) {
        Store.Device d = store.device(c.required("serialNumber"));
        String email = c.required("email");
        String holder = d.owner != null ? d.owner : d.linkedEmail;
        if (d.owner == null && a.username.equalsIgnoreCase(d.linkedEmail)) {
            // A device set aside for the user (pending) is handed on: it is set aside for the other e-mail.
            d.linkedEmail = email;
            store.mail(email, d.serialNumber + " is set aside for you", a.username + " transferred " + d.serialNumber + " to you.", null);
            c.ok(d.serialNumber + " is set aside for " + email + ".");
            return;
        }
        if (holder == null) throw new Call.Failure(400, "This device is free: pair it directly.");
        if (!holder.equalsIgnoreCase(email)) throw new Call.Failure(400, d.serialNumber + " is not registered to " + email + ".");
        store.mail(holder, "Transfer request for " + d.serialNumber, a.username + " asks you to transfer " + d.serialNumber + ".", null);
        c.ok("We asked " + email + " to transfer the device to you.");
    }

    private void buildings(Call c, Store.Account a) {
        JsonArray list = new JsonArray();
        for (Store.Building b : store.buildings) {
            if (a.username.equalsIgnoreCase(b.owner)) {
                JsonObject o = Call.GSON.toJsonTree(b).getAsJsonObject();
                o.remove("owner");
                list.add(o);
            }
        }
        c.json(list);
    }

    private void addBuilding(Call c, Store.Account a) {
        String name = c.required("buildingName");
        for (Store.Building b : store.buildings) {
            if (a.username.equalsIgnoreCase(b.owner) && b.buildingName.equalsIgnoreCase(name)) {
                throw new Call.Failure(400, "You already have a building named " + name + ".");
            }
        }
        Store.Building b = new Store.Building();
        b.buildingId = store.newId(6);
        b.buildingName = name;
        b.address = c.field("address") == null ? "" : c.field("address");
        b.latitude = c.field("latitude") == null ? "" : c.field("latitude");
        b.longitude = c.field("longitude") == null ? "" : c.field("longitude");
        b.owner = a.username;
        store.buildings.add(b);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", name + " was added.");
        o.addProperty("buildingId", b.buildingId);
        c.json(o);
    }

    // ---- data download and readings

    /** Hourly averages or every reading of a period, sent as CSV by e-mail to the user. */
    private void download(Call c, Store.Account a, boolean hourly) {
        Store.Device d = store.visibleDevice(a, c.required("serialNumber"));
        long from, to;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone(d.zone()));
            from = f.parse(c.required("fromDate")).getTime() / 1000L;
            to = f.parse(c.required("toDate")).getTime() / 1000L;
        } catch (ParseException e) {
            throw new Call.Failure(400, "Dates must be yyyy-MM-dd HH:mm:ss.");
        }
        if (to < from) throw new Call.Failure(400, "The end date is before the start date.");
        List<Store.Reading> readings = between(d, from - 1, to);
        if (readings.isEmpty()) throw new Call.Failure(400, "There is no data of " + d.name + " in this period.");
        List<Store.Reading> rows = new ArrayList<>();
        if (hourly) {
            Map<Long, List<Store.Reading>> groups = new LinkedHashMap<>();
            for (Store.Reading r : readings) groups.computeIfAbsent(r.timestamp / 3600 * 3600, k -> new ArrayList<>()).add(r);
            for (Map.Entry<Long, List<Store.Reading>> g : groups.entrySet()) rows.add(average(g.getValue(), g.getKey()));
        } else {
            rows.addAll(readings);
        }
        StringBuilder csv = new StringBuilder("time");
        for (String s : Store.SENSORS) csv.append(',').append(s);
        for (Store.Reading r : rows) {
            csv.append('\n').append(format(r.timestamp, "yyyy-MM-dd HH:mm:ss", d.zone()));
            for (String s : Store.SENSORS) {
                csv.append(',');
                if (r.values.containsKey(s)) csv.append(Store.round(Store.toUnit(store.unit(a, s), r.values.get(s))));
            }
        }
        store.mail(a.username, "Data of " + d.name, csv.toString(), null);
        c.ok("The data of " + d.name + " (" + rows.size() + " rows) was sent to " + a.username + ".");
    }

    /**
     * POST /standin/readings with a JSON body {"serialNumber":..., "timestamp": seconds (optional, default now),
     * "values": {"temp": 22.5, ...}, "scores": {"virus": 3, ...}}: a reading as a device would upload it.
     */
    void postReading(Call c) {
        JsonObject body = c.jsonObject("json");
        Store.Device d = store.device(body.get("serialNumber").getAsString());
        Store.Reading r = new Store.Reading();
        r.timestamp = body.has("timestamp") ? body.get("timestamp").getAsLong() : Store.now();
        for (Map.Entry<String, JsonElement> v : body.getAsJsonObject("values").entrySet()) {
            if (!java.util.Arrays.asList(Store.SENSORS).contains(v.getKey())) throw new Call.Failure(400, "Unknown sensor: " + v.getKey());
            r.values.put(v.getKey(), v.getValue().getAsDouble());
        }
        if (body.has("scores")) {
            for (Map.Entry<String, JsonElement> s : body.getAsJsonObject("scores").entrySet()) r.scores.put(s.getKey(), s.getValue().getAsInt());
        }
        d.readings.add(r);
        d.readings.sort((x, y) -> Long.compare(x.timestamp, y.timestamp));
        c.ok("Reading stored for " + d.serialNumber + ".");
    }
}
