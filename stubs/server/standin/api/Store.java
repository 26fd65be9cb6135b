// API stand-in: a small working replacement for the vendor's cloud API (see StandInServer). Not the vendor's code.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's state: accounts, sessions, devices with their readings, shares, partners, buildings, mail sent.
 * It starts from the JSON files of a data folder (stubs/server/data); requests change it in memory. The lists the
 * app loads (languages, time zones, rooms, regions, partners, shop, settings options) are read from their files on
 * every request, so a run can change them while the server runs.
 */
public final class Store {
    static final String[] SENSORS = {"temp", "humidity", "pressure", "co2", "voc", "dust", "co", "no2", "ozone",
            "pm1", "pm4", "pm10", "ch2o", "light", "sound"};

    final Path dataDir;
    JsonObject config;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final List<Challenge> challenges = new ArrayList<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<Building> buildings = new ArrayList<>();
    final Map<String, Boolean> appletsEnabled = new LinkedHashMap<>();
    final Map<String, Integer> appletCountChanges = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        load();
    }

    /** Forgets every change the calls made: the state is the data folder's again. */
    synchronized void load() throws IOException {
        accounts.clear();
        devices.clear();
        sessions.clear();
        challenges.clear();
        outbox.clear();
        feedback.clear();
        buildings.clear();
        appletsEnabled.clear();
        appletCountChanges.clear();
        config = read("config.json").getAsJsonObject();
        for (Account a : Call.GSON.<List<Account>>fromJson(read("accounts.json"), new TypeToken<List<Account>>() {}.getType())) {
            // Seed accounts hold the plain password; the store keeps the hash the app sends.
            if (a.password != null) a.passwordHash = passwordHash(a.password);
            a.password = null;
            accounts.put(a.username.toLowerCase(), a);
        }
        long now = now();
        for (Device d : Call.GSON.<List<Device>>fromJson(read("devices.json"), new TypeToken<List<Device>>() {}.getType())) {
            for (Reading r : d.readings) {
                if (r.timestamp == 0) r.timestamp = now - r.minutesAgo * 60L;
            }
            d.readings.sort((x, y) -> Long.compare(x.timestamp, y.timestamp));
            if (d.thresholds == null) d.thresholds = defaultThresholds();
            devices.put(d.serialNumber, d);
        }
        // Applets an account enabled before (applets.json "enabledFor"; the enabled counts there include them).
        for (JsonElement e : read("applets.json").getAsJsonArray()) {
            JsonObject applet = e.getAsJsonObject();
            if (!applet.has("enabledFor")) continue;
            for (JsonElement user : applet.getAsJsonArray("enabledFor")) {
                appletsEnabled.put(user.getAsString().toLowerCase() + "/" + applet.get("id").getAsString(), true);
            }
        }
        if (Files.exists(dataDir.resolve("buildings.json"))) {
            buildings.addAll(Call.GSON.fromJson(read("buildings.json"), new TypeToken<List<Building>>() {}.getType()));
        }
    }

    JsonElement read(String name) {
        try {
            return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Call.Failure(500, "Cannot read " + name + ": " + e.getMessage());
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    String salt() {
        return config.get("passwordSalt").getAsString();
    }

    /** The hash the app makes of a password (AuthSessionManager.hashUserKey with the salt from GET user). */
    String passwordHash(String password) {
        return sha256Hex(salt() + password + config.get("passwordSuffix").getAsString());
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : digest) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Account account(String username) {
        return username == null ? null : accounts.get(username.trim().toLowerCase());
    }

    Account accountOrFail(String username) {
        Account a = account(username);
        if (a == null) throw new Call.Failure(400, "No account is registered with " + username + ".");
        return a;
    }

    void mail(String to, String subject, String body, String code) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.code = code;
        m.timestamp = now();
        outbox.add(m);
    }

    // ---- devices

    Device device(String serialNumber) {
        Device d = serialNumber == null ? null : devices.get(serialNumber.trim());
        if (d == null) throw new Call.Failure(404, "Unknown device: " + serialNumber);
        return d;
    }

    Device deviceByMac(String mac) {
        String wanted = normalizeMac(mac);
        for (Device d : devices.values()) {
            if (normalizeMac(d.macAddress).equals(wanted)) return d;
        }
        return null;
    }

    static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "").trim().toLowerCase();
    }

    /** Devices the account sees: its own and those shared with it. */
    List<Device> devicesOf(Account a) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.isOwner(a) || d.shares.containsKey(a.username.toLowerCase())) list.add(d);
        }
        return list;
    }

    /** A device the account may read; throws when it is neither the owner's nor shared with it. */
    Device visibleDevice(Account a, String serialNumber) {
        Device d = device(serialNumber);
        if (!d.isOwner(a) && !d.shares.containsKey(a.username.toLowerCase())) {
            throw new Call.Failure(403, "This device is not shared with you.");
        }
        return d;
    }

    Device ownedDevice(Account a, String serialNumber) {
        Device d = device(serialNumber);
        if (!d.isOwner(a)) throw new Call.Failure(400, "Only the owner of " + d.name + " can do this.");
        return d;
    }

    JsonObject defaultThresholds() {
        return read("thresholds.json").getAsJsonObject();
    }

    // ---- units (the app shows values as the server sends them, in the units the user chose)

    /** {"factor":f,"offset":o} of a unit the user chose for a sensor; identity for the base unit. */
    JsonObject unit(Account a, String sensor) {
        JsonObject options = read("settings.json").getAsJsonObject().getAsJsonObject(sensor);
        String chosen = a.setting(this, sensor);
        if (options != null && chosen != null && options.has(chosen)) return options.getAsJsonObject(chosen);
        return new JsonObject();
    }

    static double toUnit(JsonObject unit, double value) {
        double factor = unit.has("factor") ? unit.get("factor").getAsDouble() : 1;
        double offset = unit.has("offset") ? unit.get("offset").getAsDouble() : 0;
        return value * factor + offset;
    }

    static double fromUnit(JsonObject unit, double value) {
        double factor = unit.has("factor") ? unit.get("factor").getAsDouble() : 1;
        double offset = unit.has("offset") ? unit.get("offset").getAsDouble() : 0;
        return (value - offset) / factor;
    }

    /** The user's settings as the app reads them (NewUserSettings / UserSettings): one code per sensor, plus dataview. */
    JsonObject settingsJson(Account a) {
        JsonObject o = new JsonObject();
        for (String key : read("settings.json").getAsJsonObject().keySet()) o.addProperty(key, a.setting(this, key));
        return o;
    }

    /** A device's thresholds in the user's units: {temp:{min,max,aMin,aMax,type}, ...}. */
    JsonObject thresholdsJson(Account a, JsonObject thresholds) {
        JsonObject o = new JsonObject();
        for (String sensor : thresholds.keySet()) {
            JsonObject t = thresholds.getAsJsonObject(sensor);
            JsonObject unit = unit(a, sensor);
            JsonObject c = new JsonObject();
            for (String k : t.keySet()) c.addProperty(k, round(toUnit(unit, t.get(k).getAsDouble())));
            // ThresholdData.type: the unit code the limits are given in (the app picks its decimals by it).
            c.addProperty("type", a.setting(this, sensor));
            o.add(sensor, c);
        }
        return o;
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** green inside [min,max], yellow inside [aMin,aMax], red outside; raw values against raw thresholds. */
    static String color(JsonObject thresholds, String sensor, double value) {
        JsonObject t = thresholds == null ? null : thresholds.getAsJsonObject(sensor);
        if (t == null) return "green";
        if (value >= t.get("min").getAsDouble() && value <= t.get("max").getAsDouble()) return "green";
        double aMin = t.has("aMin") ? t.get("aMin").getAsDouble() : t.get("min").getAsDouble();
        double aMax = t.has("aMax") ? t.get("aMax").getAsDouble() : t.get("max").getAsDouble();
        return value >= aMin && value <= aMax ? "yellow" : "red";
    }

    /** Where the value sits on the sensor's scale [aMin, aMax], 0..1 (the app's "dot"). */
    static double dot(JsonObject thresholds, String sensor, double value) {
        JsonObject t = thresholds == null ? null : thresholds.getAsJsonObject(sensor);
        if (t == null || !t.has("aMin") || !t.has("aMax")) return 0;
        double lo = t.get("aMin").getAsDouble(), hi = t.get("aMax").getAsDouble();
        if (hi <= lo) return 0;
        return round(Math.max(0, Math.min(1, (value - lo) / (hi - lo))));
    }

    /** A sensor value as the app reads it: {value, color, dot}, value in the user's unit. */
    JsonObject sensorJson(Account a, Device d, String sensor, double raw) {
        JsonObject s = new JsonObject();
        s.addProperty("value", round(toUnit(unit(a, sensor), raw)));
        s.addProperty("color", color(d.thresholds, sensor, raw));
        s.addProperty("dot", dot(d.thresholds, sensor, raw));
        return s;
    }

    // ---- state classes (field names are the keys of the data files)

    static final class Account {
        String username;
        String password;
        String passwordHash;
        String givenName;
        String lastName;
        String location;
        String birthday;
        String gender;
        String language;
        String role;
        String roletype;
        String gdpr = "1";
        String marketing = "0";
        boolean verified = true;
        String activationCode;
        String pendingEmail;
        String pendingEmailCode;
        String resetToken;
        Map<String, String> settings = new LinkedHashMap<>();
        String iftttToken;
        transient byte[] avatar;
        List<JsonObject> pushDevices = new ArrayList<>();

        String setting(Store store, String key) {
            if (settings != null && settings.containsKey(key)) return settings.get(key);
            JsonObject options = store.read("settings.json").getAsJsonObject().getAsJsonObject(key);
            return options == null || options.keySet().isEmpty() ? null : options.keySet().iterator().next();
        }
    }

    static final class Session {
        String username;
        String token;
        String refreshToken;
        String deviceId;
        long refreshExpires;
        /** The refresh token a renewal replaced: still accepted for a minute, never renewed. */
        boolean grace;
    }

    static final class Challenge {
        String id;
        String code;
        String username;
        String clientId;
        long expires;
    }

    static final class Mail {
        String to;
        String subject;
        String body;
        String code;
        long timestamp;
    }

    static final class Building {
        String buildingId;
        String buildingName;
        String address;
        String latitude;
        String longitude;
        String owner;
        List<String> companies = new ArrayList<>();
    }

    static final class Reading {
        long timestamp;
        long minutesAgo;
        Map<String, Double> values = new LinkedHashMap<>();
        Map<String, Integer> scores = new LinkedHashMap<>();
    }

    static final class Share {
        int notification = 1;
        int accepted = 1;
        String role;
    }

    static final class Device {
        String serialNumber;
        String macAddress;
        String name;
        /** 1 for Home monitors, 100 for Aura. */
        int version = 1;
        String owner;
        /** An e-mail an unclaimed (Aura) device is set aside for. */
        String linkedEmail;
        boolean registered;
        String ssid;
        String location;
        String city = "";
        double latitude;
        double longitude;
        int roomTypeId;
        int floor;
        String region;
        int calibration;
        String firmware = "";
        String buildingId;
        String createdAt;
        JsonObject thresholds;
        Map<String, Boolean> alerts = new LinkedHashMap<>();
        Map<String, Share> shares = new LinkedHashMap<>();
        /** Partner e-mail to status: 0 pending, 1 active, 2 terminated. */
        Map<String, Integer> partners = new LinkedHashMap<>();
        List<Reading> readings = new ArrayList<>();

        boolean isOwner(Account a) {
            return owner != null && a != null && owner.equalsIgnoreCase(a.username);
        }

        Reading latest() {
            return readings.isEmpty() ? null : readings.get(readings.size() - 1);
        }

        String zone() {
            return location == null || location.isEmpty() ? "UTC" : location;
        }
    }

    /** For tests: a device as the stand-in keeps it (owner, linkedEmail, name, roomTypeId, ...), or null. */
    public synchronized JsonObject deviceState(String serialNumber) {
        Device d = devices.get(serialNumber);
        return d == null ? null : Call.GSON.toJsonTree(d).getAsJsonObject();
    }

    /** For tests: the setup problems reported through sendfeedback, oldest first. */
    public synchronized JsonArray feedbackState() {
        return toJsonArray(feedback);
    }

    /** For tests: the buildings the stand-in keeps. */
    public synchronized JsonArray buildingState() {
        return toJsonArray(buildings);
    }

    JsonArray toJsonArray(List<?> list) {
        return Call.GSON.toJsonTree(list).getAsJsonArray();
    }
}
