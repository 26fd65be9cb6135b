/*
 * Holds the signed-in user's session and profile: tokens, device id, GDPR flag, language, names
 * and role strings. Several getters fill a missing value from another field or a default and store
 * the result, so later reads see the filled value. The role strings are converted into UserRole
 * and UserRoleType enums once and then cached. needsRefresh compares the time since the last
 * setRefreshToken call with a window just under ten minutes.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

import java.util.Calendar;

public class User extends BaseModel {

    public static final int REQUIRE_LOGIN_VERSION = 72;
    public static final String KEY_VERSION = "version";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_GDPR = "gdpr";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_REFRESH_TOKEN = "refreshToken";
    public static final String KEY_GIVENNAME = "givenName";
    public static final String KEY_LASTNAME = "lastName";
    public static final String KEY_NAME = "Name";
    public static final String KEY_USERNAME = "Username";
    public static final String KEY_ROLETYPE = "Roletype";
    public static final String KEY_ROLE = "Role";
    public static final String KEY_ACTIVE = "Active";

    private Language language;
    private UserRole userRole;
    private UserRoleType userRoleType;
    /**
     * Set to the creation time in epoch milliseconds, stored as a double. setRefreshToken resets
     * it, and needsRefresh measures from it.
     */
    private double lastRefreshTime = Calendar.getInstance().getTimeInMillis();

    private int version;
    private String token;
    private String deviceId;
    private String gdpr;
    private String refreshToken;
    private String givenName;
    private String lastName;
    /**
     * name and Name, and lastName and lastname, are separate fields that differ only in case. The
     * getters below read only the lowercase name, and use lastname as the fallback for lastName.
     */
    private String name;
    private String Name;
    private String Username;
    private String lastname;
    private String Roletype;
    private String Role;
    private Integer Active;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        // Goes through getName, so it returns name, or Username when name is null or empty, or ""
        // when both are missing.
        return getName();
    }

    public String getLanguageCode() {
        // Any exception, including one from a null language, makes the result null.
        try {
            return Language.toLocaleTag(language.getCode());
        } catch (Exception e) {
            return null;
        }
    }

    public String getGdpr() {
        return gdpr;
    }

    public Language getLanguage() {
        return language;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    public String getLastNameOrDefault() {
        // Fills a null or empty lastName from the separate lastname field and keeps it; the result
        // can still be null.
        if (lastName == null || lastName.isEmpty()) {
            lastName = getLastname();
        }
        return lastName;
    }

    public String getRole() {
        return Role;
    }

    public String getRoletype() {
        return Roletype;
    }

    public UserRole getUserRole() {
        // Computed once and cached. Null, empty or "user" (ignoring case) gives USER. An
        // unrecognized role leaves the field null, so it is recomputed on the next call. Because
        // of the cache, a setRole call made after the first successful read has no effect on the
        // result.
        if (userRole == null) {
            if (Role == null || Role.isEmpty() || Role.equalsIgnoreCase("user")) {
                userRole = UserRole.USER;
            } else if (Role.equalsIgnoreCase("superadmin")) {
                userRole = UserRole.SUPERADMIN;
            } else if (Role.equalsIgnoreCase("admin")) {
                userRole = UserRole.ADMIN;
            } else if (Role.equalsIgnoreCase("devicedata")) {
                userRole = UserRole.DEVICE_DATA;
            }
        }
        return userRole;
    }

    public UserRoleType getUserRoleType() {
        if (userRoleType == null) {
            // Roletype must be non-null here. "client", ignoring case, gives CLIENT and every
            // other value gives COMPANY, and the result is cached like getUserRole.
            if (Roletype.equalsIgnoreCase("client")) {
                userRoleType = UserRoleType.CLIENT;
            } else {
                userRoleType = UserRoleType.COMPANY;
            }
        }
        return userRoleType;
    }

    public String getUsername() {
        // Replaces a null Username with "" and keeps it, so getName and getDisplayName never
        // return null through this path.
        if (Username == null) {
            Username = "";
        }
        return Username;
    }

    public String getLastname() {
        return lastname;
    }

    public String getName() {
        if (name == null || name.isEmpty()) {
            name = getUsername();
        }
        return name;
    }

    public boolean hasCredentials() {
        return token != null && refreshToken != null;
    }

    public boolean hasLanguage() {
        return language != null;
    }

    public boolean needsRefresh() {
        // True only when both tokens are present and more than 599,500 ms (ten minutes less 500
        // ms) have passed since lastRefreshTime. For example, a refresh token set at time t makes
        // this true from t + 599,501 ms onward.
        return hasCredentials() && Calendar.getInstance().getTimeInMillis() - lastRefreshTime > (600000.00 - 500.00);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGdpr(String gdpr) {
        this.gdpr = gdpr;
    }

    public void setGivenName(String givenName) {
        // Also overwrites name, so the display name follows the given name.
        this.setName(givenName);
        this.givenName = givenName;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLanguageCode(String languageCode) {
        // Creates an empty Language first so that setting a code works even before any language
        // was assigned.
        if (language == null) {
            language = new Language();
        }
        this.language.setCode(languageCode);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        // Restarts the refresh window that needsRefresh measures.
        lastRefreshTime = Calendar.getInstance().getTimeInMillis();
    }

    public void setRole(String role) {
        Role = role;
    }

    public void setRoletype(String roletype) {
        Roletype = roletype;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public enum UserRole {
        SUPERADMIN, ADMIN, USER, PREMIUM_USER, DEVELOPER, DEVICE_DATA
    }

    public enum UserRoleType {
        COMPANY, CLIENT
    }
}
