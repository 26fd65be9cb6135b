// API stand-in: a small working replacement for the vendor's cloud API (see StandInServer). Not the vendor's code.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud API: accounts, sessions, user settings, the lists the app loads, and dispatch of the device calls
 * ({@link Devices}) and sharing/partner calls ({@link Sharing}). Paths are those of ApiRequests.Endpoint and of the
 * Retrofit interfaces, without the "/v1" prefix.
 */
final class Api {
    private final Store store;
    private final Devices devices;
    private final Sharing sharing;

    Api(Store store) {
        this.store = store;
        this.devices = new Devices(store);
        this.sharing = new Sharing(store);
    }

    void handle(Call c) {
        switch (c.path) {
            // ---- no session needed
            case "":
                c.ok("API stand-in");
                return;
            case "getandroidversion":
            case "getandroidversionconsumer":
                appMustUpdate(c);
                return;
            case "user":
                JsonObject config = new JsonObject();
                config.addProperty("status", 1);
                config.addProperty("uId", store.salt());
                c.json(config);
                return;
            case "verifyemail":
                verifyEmail(c);
                return;
            case "login":
                login(c);
                return;
            case "renewusertoken":
                renew(c);
                return;
            case "clearusersession":
                logout(c);
                return;
            case "registeruser":
                register(c);
                return;
            case "forgetpw":
                forgotPassword(c);
                return;
            case "resetpw":
                resetPassword(c);
                return;
            case "languagelist":
                c.json(store.read("languages.json"));
                return;
            case "gettimezones":
                c.json(store.read("timezones.json"));
                return;
            case "getlocationtypes":
                c.json(roomGroups());
                return;
            case "deviceregion":
                c.json(store.read("regions.json"));
                return;
            case "uhoolist":
                c.json(store.read("shop.json"));
                return;
            case "contractorlist":
                c.json(store.read("partners.json"));
                return;
            case "checkproddevice":
            case "device/whoami":
                devices.handle(c, null);
                return;
            case "standin/activate":
                activate(c);
                return;
            case "standin/readings":
                devices.postReading(c);
                return;
            case "standin/reset":
                try {
                    store.load();
                } catch (java.io.IOException e) {
                    throw new Call.Failure(500, "Cannot read the data folder: " + e.getMessage());
                }
                c.ok("The state is the data folder's again.");
                return;
            case "standin/outbox":
                c.json(store.toJsonArray(store.outbox));
                return;
        }
        Store.Account a = signedIn(c);
        switch (c.path) {
            case "getuserdata":
                c.json(userData(a));
                return;
            case "getuserinformation":
                c.json(userData(store.accountOrFail(c.required("email"))));
                return;
            case "edituserdata":
                editUser(c, a);
                return;
            case "useravatar":
                avatar(c, a);
                return;
            case "changepw":
                changePassword(c, a);
                return;
            case "renameun":
                changeEmail(c, a);
                return;
            case "confirmrename":
                confirmEmail(c, a);
                return;
            case "wtvsRh/usersettings":
                c.json(withStatus(store.settingsJson(a)));
                return;
            case "usersettings":
                setSetting(c, a);
                return;
            case "pushdevicecontrol":
                push(c, a);
                return;
            case "pushtest":
                c.ok("A test notification was queued for " + a.pushDevices.size() + " device(s).");
                return;
            case "ifttttoken":
                if (a.iftttToken == null) a.iftttToken = store.newId(20);
                JsonObject token = new JsonObject();
                token.addProperty("status", 1);
                token.addProperty("user_token", a.iftttToken);
                c.json(token);
                return;
            case "sendfeedback":
                feedback(c, a);
                return;
        }
        if (!sharing.handle(c, a)) devices.handle(c, a);
    }

    // ---- sessions

    /**
     * The account whose session the Bearer token (the refresh token the app keeps) names. An unknown token is 401; a
     * token past its time is 403, which both the Volley and the OkHttp stacks answer with a renewal.
     */
    Store.Account signedIn(Call c) {
        if (c.bearer == null || c.bearer.isEmpty()) throw new Call.Failure(401, "Unauthorized");
        long now = Store.now();
        for (Store.Session s : store.sessions) {
            if (c.bearer.equals(s.refreshToken)) {
                if (now > s.refreshExpires) throw new Call.Failure(403, "Forbidden");
                Store.Account a = store.account(s.username);
                if (a == null) throw new Call.Failure(401, "Unauthorized");
                return a;
            }
        }
        throw new Call.Failure(401, "Unauthorized");
    }

    private void appMustUpdate(Call c) {
        // "1" when the app's version code is below the lowest one the service still accepts (config.json).
        int version = c.intField("version", 0);
        int minimum = store.config.get("minimumAndroidVersion").getAsInt();
        c.text(version < minimum ? "1" : "0");
    }

    private void verifyEmail(Call c) {
        String username = c.required("username");
        Store.Account a = store.accountOrFail(username);
        if (!a.verified) {
            throw new Call.Failure(400, "Please confirm your e-mail address first: open the link we sent to " + a.username + ".");
        }
        Store.Challenge ch = new Store.Challenge();
        ch.id = store.newId(8);
        ch.code = store.newId(8);
        ch.username = a.username;
        ch.clientId = c.field("clientId");
        ch.expires = Store.now() + 300;
        store.challenges.add(ch);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("code", ch.code);
        o.addProperty("id", ch.id);
        c.json(o);
    }

    /**
     * The app sends the password as AES (key: MD5 of the code from verifyemail) of the password hash, and the id from
     * verifyemail as clientId. The challenge holds until it expires, since Volley sends a request again when its reply is
     * late (the app's retry policy).
     */
    private void login(Call c) {
        String username = c.required("username");
        String password = c.required("password");
        String clientId = c.field("clientId");
        Store.Account a = store.accountOrFail(username);
        // The challenge named by clientId, else the latest one of this account.
        Store.Challenge challenge = null;
        for (Store.Challenge ch : store.challenges) {
            if (ch.username.equalsIgnoreCase(a.username) && (challenge == null || !challenge.id.equals(clientId))) {
                challenge = ch;
            }
        }
        if (challenge == null || Store.now() > challenge.expires) {
            throw new Call.Failure(400, "The sign-in request has expired. Please try again.");
        }
        String decrypted = decrypt(password, challenge.code);
        boolean valid = a.passwordHash != null && (a.passwordHash.equals(decrypted)
                || challenge.code.equals(decrypt(password, a.passwordHash)));
        if (!valid) throw new Call.Failure(400, "The e-mail address or the password is wrong.");
        Store.Session s = new Store.Session();
        s.username = a.username;
        s.token = store.newId(24);
        s.deviceId = challenge.clientId != null ? challenge.clientId : clientId;
        store.sessions.add(s);
        newRefreshToken(s);
        c.json(sessionJson(a, s));
    }

    /** AES/ECB/PKCS5 with the MD5 of the key text, as util/AesEncryptionHelper encrypts; null when it doesn't decrypt. */
    static String decrypt(String hex, String key) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private void newRefreshToken(Store.Session s) {
        s.refreshToken = store.newId(24);
        s.refreshExpires = Store.now() + store.config.get("sessionMinutes").getAsLong() * 60L;
    }

    /** Renewal: the long-lived token (form field Token) and the device it was issued to give a new refresh token. */
    private void renew(Call c) {
        String token = c.field("Token");
        String deviceId = c.field("userDeviceId");
        long now = Store.now();
        store.sessions.removeIf(s -> s.grace && now > s.refreshExpires);
        for (Store.Session s : store.sessions) {
            if (!s.grace && s.token.equals(token) && (s.deviceId == null || deviceId == null
                    || s.deviceId.equals(deviceId) || store.salt().equals(deviceId))) {
                Store.Account a = store.account(s.username);
                if (a == null) break;
                // The refresh token in use stays valid until its own time runs out, so calls already on their way pass.
                Store.Session previous = new Store.Session();
                previous.username = s.username;
                previous.token = s.token;
                previous.grace = true;
                previous.refreshToken = s.refreshToken;
                previous.refreshExpires = Math.min(s.refreshExpires, Store.now() + 60);
                store.sessions.add(previous);
                newRefreshToken(s);
                c.json(sessionJson(a, s));
                return;
            }
        }
        throw new Call.Failure(401, "Unauthorized");
    }

    private void logout(Call c) {
        String token = c.field("Token");
        String username = null;
        for (Iterator<Store.Session> it = store.sessions.iterator(); it.hasNext(); ) {
            Store.Session s = it.next();
            if (s.token.equals(token)) {
                username = s.username;
                it.remove();
            }
        }
        // Push registrations of this phone end with its session.
        Store.Account a = store.account(username);
        String deviceId = c.field("userDeviceId");
        if (a != null && deviceId != null) a.pushDevices.removeIf(p -> deviceId.equals(p.get("pushdeviceid").getAsString()));
        c.ok("You are signed out.");
    }

    /** What the app's User reads after sign-in and renewal (plain Gson and RefreshToken read the same keys). */
    private JsonObject sessionJson(Store.Account a, Store.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("token", s.token);
        o.addProperty("refreshToken", s.refreshToken);
        // The app sends this back as userDeviceId on renewal and hashes passwords with it when it changes one
        // (UserChangePasswordActivity), as it hashes them with uId of GET user elsewhere: both are the service's salt.
        o.addProperty("deviceId", store.salt());
        o.addProperty("version", store.config.get("sessionVersion").getAsInt());
        o.addProperty("gdpr", a.gdpr);
        if (a.language != null) o.add("language", language(a.language));
        o.addProperty("givenName", a.givenName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("name", a.givenName);
        o.addProperty("Name", ((a.givenName == null ? "" : a.givenName) + " " + (a.lastName == null ? "" : a.lastName)).trim());
        o.addProperty("Username", a.username);
        o.addProperty("Role", a.role);
        o.addProperty("Roletype", a.roletype == null ? "client" : a.roletype);
        o.addProperty("Active", 1);
        return o;
    }

    JsonObject language(String code) {
        for (JsonElement e : store.read("languages.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", code);
        return o;
    }

    // ---- accounts

    private void register(Call c) {
        String username = c.required("username").toLowerCase();
        if (!username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Failure(400, "Please enter a valid e-mail address.");
        if (store.account(username) != null) throw new Call.Failure(400, "An account with " + username + " already exists.");
        Store.Account a = new Store.Account();
        a.username = username;
        a.passwordHash = c.required("password");
        a.givenName = c.field("givenName");
        a.lastName = c.field("lastName");
        a.location = c.field("location");
        a.language = c.field("language");
        a.birthday = c.field("birthday");
        a.gender = c.field("gender");
        a.gdpr = c.field("gdpr");
        a.marketing = c.field("marketing");
        a.role = "user";
        a.roletype = "client";
        a.verified = false;
        a.activationCode = store.newId(16);
        store.accounts.put(username, a);
        store.mail(username, "Confirm your e-mail address",
                "Open https://api.airmonitor.example/v1/standin/activate?code=" + a.activationCode + " to activate your account.",
                a.activationCode);
        c.ok("Your account was created. We sent an e-mail to " + username + ": open its link to activate the account.");
    }

    /** The link of the confirmation e-mail. */
    private void activate(Call c) {
        String code = c.required("code");
        for (Store.Account a : store.accounts.values()) {
            if (code.equals(a.activationCode)) {
                a.verified = true;
                a.activationCode = null;
                c.ok("Your e-mail address " + a.username + " is confirmed. You can sign in now.");
                return;
            }
        }
        throw new Call.Failure(400, "This link is not valid any more.");
    }

    private void forgotPassword(Call c) {
        Store.Account a = store.accountOrFail(c.required("email"));
        a.resetToken = store.newId(12);
        store.mail(a.username, "Reset your password",
                "Use the code " + a.resetToken + " to choose a new password.", a.resetToken);
        c.ok("We sent an e-mail to " + a.username + " with the steps to reset your password.");
    }

    private void resetPassword(Call c) {
        Store.Account a = store.accountOrFail(c.required("userName"));
        String resetId = c.required("resetId");
        if (a.resetToken == null || !a.resetToken.equals(resetId)) {
            throw new Call.Failure(400, "This password reset link is not valid any more.");
        }
        a.passwordHash = c.required("newPassword");
        a.resetToken = null;
        a.verified = true;
        store.sessions.removeIf(s -> s.username.equalsIgnoreCase(a.username));
        c.ok("Your password was changed. Please sign in with the new password.");
    }

    private void changePassword(Call c, Store.Account a) {
        if (!c.required("oldPassword").equals(a.passwordHash)) throw new Call.Failure(400, "The current password is wrong.");
        a.passwordHash = c.required("newPassword");
        c.ok("Your password was changed.");
    }

    private void changeEmail(Call c, Store.Account a) {
        String email = c.required("email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Failure(400, "Please enter a valid e-mail address.");
        if (store.account(email) != null) throw new Call.Failure(400, "An account with " + email + " already exists.");
        a.pendingEmail = email;
        a.pendingEmailCode = store.newCode();
        store.mail(email, "Confirm your new e-mail address", "Your code is " + a.pendingEmailCode + ".", a.pendingEmailCode);
        c.ok("We sent a code to " + email + ".");
    }

    private void confirmEmail(Call c, Store.Account a) {
        String email = c.required("email").toLowerCase();
        String code = c.required("code");
        if (!email.equals(a.pendingEmail) || !code.equals(a.pendingEmailCode)) {
            throw new Call.Failure(400, "The code is wrong.");
        }
        String old = a.username;
        store.accounts.remove(old.toLowerCase());
        a.username = email;
        a.pendingEmail = null;
        a.pendingEmailCode = null;
        store.accounts.put(email, a);
        for (Store.Session s : store.sessions) if (s.username.equalsIgnoreCase(old)) s.username = email;
        for (Store.Device d : store.devices.values()) {
            if (old.equalsIgnoreCase(d.owner)) d.owner = email;
            Store.Share share = d.shares.remove(old.toLowerCase());
            if (share != null) d.shares.put(email, share);
        }
        for (Store.Building b : store.buildings) if (old.equalsIgnoreCase(b.owner)) b.owner = email;
        c.ok("Your e-mail address is now " + email + ".");
    }

    private JsonObject userData(Store.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("id", Store.sha256Hex(a.username).substring(0, 12));
        o.addProperty("email", a.username);
        o.addProperty("givenName", a.givenName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("birthday", a.birthday);
        o.addProperty("gender", a.gender);
        o.addProperty("location", a.location);
        if (a.language != null) o.add("language", language(a.language));
        return o;
    }

    private void editUser(Call c, Store.Account a) {
        if (c.field("givenname") != null) a.givenName = c.field("givenname");
        if (c.field("lastname") != null) a.lastName = c.field("lastname");
        if (c.field("location") != null) a.location = c.field("location");
        if (c.field("birthday") != null) a.birthday = c.field("birthday");
        if (c.field("gender") != null) a.gender = c.field("gender");
        if (c.field("language") != null) {
            String code = c.field("language");
            String known = null;
            for (JsonElement e : store.read("languages.json").getAsJsonArray()) {
                String listed = e.getAsJsonObject().get("code").getAsString();
                if (listed.equalsIgnoreCase(code)) known = listed;
                // a locale tag (the device's, e.g. en-US) names its listed language
                if (known == null && code.toLowerCase().startsWith(listed.toLowerCase() + "-")) known = listed;
            }
            if (known == null) throw new Call.Failure(400, "Unknown language: " + code);
            a.language = known;
        }
        c.ok("Your details were saved.");
    }

    private void avatar(Call c, Store.Account a) {
        if (c.method.equals("POST")) {
            byte[] image = c.files.get("avatar");
            if (image == null || image.length == 0) throw new Call.Failure(400, "No picture was sent.");
            a.avatar = image;
            c.ok("Your picture was saved.");
        } else {
            if (a.avatar == null) throw new Call.Failure(404, "No picture yet.");
            c.bytes("image/jpeg", a.avatar);
        }
    }

    private void setSetting(Call c, Store.Account a) {
        String type = c.required("type");
        String value = c.required("value");
        JsonObject options = store.read("settings.json").getAsJsonObject().getAsJsonObject(type);
        if (options == null) throw new Call.Failure(400, "Unknown setting: " + type);
        if (!options.has(value)) throw new Call.Failure(400, "Unknown value for " + type + ": " + value);
        a.settings.put(type, value);
        c.ok("Saved.");
    }

    private void push(Call c, Store.Account a) {
        String id = c.required("pushdeviceid");
        a.pushDevices.removeIf(p -> id.equals(p.get("pushdeviceid").getAsString()));
        JsonObject p = new JsonObject();
        p.addProperty("pushdeviceid", id);
        p.addProperty("token", c.field("token"));
        p.addProperty("type", c.field("type"));
        p.addProperty("active", "1".equals(c.field("active")));
        a.pushDevices.add(p);
        c.ok("1".equals(c.field("active")) ? "Notifications are on." : "Notifications are off.");
    }

    private void feedback(Call c, Store.Account a) {
        JsonObject f = new JsonObject();
        f.addProperty("from", a.username);
        f.addProperty("macAddress", c.field("macAddress"));
        f.addProperty("error", c.required("error"));
        f.addProperty("description", c.field("description"));
        f.addProperty("timestamp", Store.now());
        store.feedback.add(f);
        store.mail(store.config.get("supportEmail").getAsString(), "Setup problem: " + c.field("error"), f.toString(), null);
        c.ok("Thank you. Our support team will contact you at " + a.username + ".");
    }

    /** getlocationtypes: one {"room":[...]} group per area (rooms.json), as Room and the screens read it. */
    private JsonArray roomGroups() {
        JsonArray groups = new JsonArray();
        java.util.Map<Integer, JsonArray> byArea = new java.util.LinkedHashMap<>();
        for (JsonElement e : store.read("rooms.json").getAsJsonArray()) {
            int area = e.getAsJsonObject().get("areaId").getAsInt();
            byArea.computeIfAbsent(area, k -> new JsonArray()).add(e);
        }
        for (java.util.Map.Entry<Integer, JsonArray> area : byArea.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("areaId", area.getKey());
            g.add("room", area.getValue());
            groups.add(g);
        }
        return groups;
    }

    static JsonObject withStatus(JsonObject o) {
        o.addProperty("status", 1);
        return o;
    }
}
