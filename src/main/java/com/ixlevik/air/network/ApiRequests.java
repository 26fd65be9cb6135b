/*
 * Builds the app's REST requests and turns their replies into ApiResponse objects. The nested
 * Endpoint enum maps each request kind to a host and a path. Each static factory picks an
 * Endpoint, fills a fresh string map with form fields, and passes it to ApiRequest together with a
 * method code, the endpoint's ordinal, the URL, the caller's tag and a listener. Some fields carry
 * a JSON string instead of a plain value, and one request carries a multipart file. authHeaders
 * supplies the bearer header. errorType, parseObjectResponse and parseListResponse classify the
 * HTTP code and body, then decode the body with Gson into BaseModel subclasses. No mutable state
 * is shared between calls.
 */
package com.ixlevik.air.network;

import android.content.Context;

import app.transmit.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.api.model.UserData;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.wifi.MultipartRequest;
import com.ixlevik.air.ui.main.devices.NewDeviceChartActivity;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers never create an instance. The first ApiRequest argument is
 * 0, 1 or 2 throughout, which matches Volley's Request.Method codes for GET, POST and PUT.
 */
public class ApiRequests {

    /**
     * Base for every endpoint except the four that getUrl sends to REST_API_URL_USER. The slash is
     * added in getUrl, so neither base may end with one.
     */
    private static final String REST_API_URL = "https://api.airmonitor.example/v1";
	/**
	 * Host for the token, config, email-verification and login endpoints only. The choice between
	 * hosts is made in Endpoint.getUrl.
	 */
	private static final String REST_API_URL_USER = "https://auth.airmonitor.example";

    /**
     * Every factory passes endpoint.ordinal() to ApiRequest as the request's numeric id. Inserting
     * or reordering constants therefore changes the ids that existing requests carry. Several
     * constants share one path, for example NOTIFS_ALL and NOTIFS_NEXT, and only the ordinal tells
     * such requests apart.
     */
    public enum Endpoint {
        APP_MUST_UPDATE, APP_MUST_UPDATE_BIZ,

        USER_REFRESH_TOKEN, USER_CONFIG, USER_VERIFY_EMAIL, USER_LOGIN, USER_LOGOUT, USER_REGISTER,
        USER_EDIT_DATA, USER_DATA, USER_AVATAR, USER_SET_AVATAR, USER_FORGOT_PASSWORD,
        USER_RESET_PASSWORD, USER_CHANGE_PASSWORD, USER_LANGUAGES, USER_VERIFY, USER_SETTINGS, USER_SET_SETTINGS,
        USER_CHANGE_EMAIL, USER_CONFIRM_CHANGE_EMAIL,

        DEVICE_ALL, DEVICE_DATA, DEVICE_GET_DETAILS, DEVICE_SAVE_DETAILS, DEVICE_SAVE_CORPORATE,
        DEVICE_EDIT_DETAILS, DEVICE_CHECK_MAC, DEVICE_PAIR, DEVICE_IS_REGISTERED, DEVICE_REGIONS,
        DEVICE_TIMEZONES, DEVICE_ROOMS, DEVICE_TRANSFER_OWNER,

        DATA_LATEST, DATA_AQI, DATA_HOUR, DATA_DAY, DATA_WEEK, DATA_MONTH,
        DATA_DOWNLOAD_HOUR, DATA_DOWNLOAD_MINUTE,

        SHARE_TO_LIST, SHARE_TO_LIST_BIZ, SHARE_DEVICE, SHARE_DEVICE_SUPERADMIN, SHARE_DEVICE_ADMIN,
        SHARE_UNSHARE_DEVICE, SHARE_UNSHARE_DEVICE_SUPERADMIN, SHARE_UNSHARE_DEVICE_ADMIN,
        SHARE_ACCEPT_DEVICE,

        NOTIFS_ALL, NOTIFS_NEXT,
        NOTIFS_DEVICE, NOTIFS_DEVICE_NEXT,
        NOTIFS_DELETE, NOTIFS_DEVICE_DELETE, NOTIFS_SYSTEM,
        NOTIFS_SETTINGS, NOTIFS_SETTINGS_SET, NOTIFS_SETTINGS_SET_QUEUE,

        THRESHOLDS_DEFAULT, THRESHOLDS_DEVICE, THRESHOLDS_DEVICE_EDIT,

        SHOP_GET_ITEMS,

        PUSH_SET_DEVICE, PUSH_TEST,

        INTEGRATE_IFTTT_USERTOKEN,

        WIFI_CHECK_PORT, WIFI_CHECK_HOST, SEND_FEEDBACK,

        CONTRACTOR_LIST, PARTNERS_BY_DEVICE, PARTNER_ASSIGN_DEVICE, PARTNER_UNSHARE_DEVICE;

        /**
         * Returns the path segment after the host. Constants with no case here, WIFI_CHECK_PORT
         * and WIFI_CHECK_HOST, fall through to the empty string, so getUrl would return the base
         * plus a trailing slash for them. Paths are not unique: USER_AVATAR and USER_SET_AVATAR
         * both give useravatar and differ only by the method code their factories pass.
         */
        private static String getPath(Endpoint endpoint) {
            switch (endpoint) {
                case USER_REFRESH_TOKEN: return "renewusertoken";
                case USER_CONFIG:      return "user";
                case USER_VERIFY_EMAIL: return "verifyemail";
                case USER_LOGIN:       return "login";
                case APP_MUST_UPDATE: return "getandroidversionconsumer";
                case APP_MUST_UPDATE_BIZ: return "getandroidversion";
                case USER_LOGOUT: return "clearusersession";
                case USER_REGISTER: return "registeruser";
                case USER_EDIT_DATA: return "edituserdata";
                case USER_DATA: return "getuserdata";
                case USER_AVATAR: return "useravatar";
                case USER_SET_AVATAR: return "useravatar";
                case USER_FORGOT_PASSWORD: return "forgetpw";
                case USER_RESET_PASSWORD: return "resetpw";
                case USER_CHANGE_PASSWORD: return "changepw";
                case USER_LANGUAGES: return "languagelist";
                case USER_VERIFY:       return "getuserinformation";
                // The wtvsRh/ prefix is part of the path string and is kept exactly as written. It
                // appears only on some read endpoints.
                case USER_SETTINGS: return "wtvsRh/usersettings";
                case USER_SET_SETTINGS: return "usersettings";
                case USER_CHANGE_EMAIL: return "renameun";
                case USER_CONFIRM_CHANGE_EMAIL: return "confirmrename";
                case DEVICE_ALL: return "getdevice";
                case DEVICE_DATA: return "wtvsRh/getdevicedata";
                case DEVICE_GET_DETAILS: return "getdevicedetails";
                case DEVICE_SAVE_DETAILS: return "savedeviceconsumer";
                case DEVICE_SAVE_CORPORATE: return "test/savecorporatedevice";
                case DEVICE_EDIT_DETAILS: return "test/editdevicedetails";
                case DEVICE_CHECK_MAC: return "checkproddevice";
                case DEVICE_IS_REGISTERED: return "device/whoami";
                case DEVICE_REGIONS: return "deviceregion";
                case DEVICE_TIMEZONES: return "gettimezones";
                case DEVICE_ROOMS: return "getlocationtypes";
                case DEVICE_PAIR: return "pairdevice";
                case DEVICE_TRANSFER_OWNER: return "transferowner";
                case DATA_LATEST: return "getalllatestdata";
                case DATA_AQI: return "getalllatestaqi";
                case DATA_HOUR: return "wtvsRh/gethourcolor";
                case DATA_DAY: return "wtvsRh/getdaycolor";
                case DATA_WEEK: return "wtvsRh/getweekcolor";
                case DATA_MONTH: return "wtvsRh/getmonthcolor";
                case DATA_DOWNLOAD_HOUR: return "wtvsRh/datahouravg";
                case DATA_DOWNLOAD_MINUTE: return "wtvsRh/dataminute";
                case SHARE_TO_LIST: return "sharetolist";
                case SHARE_TO_LIST_BIZ: return "sharetolistbiz";
                case SHARE_DEVICE: return "autosharedevice";
                case SHARE_DEVICE_SUPERADMIN: return "sharedevicesa";
                case SHARE_DEVICE_ADMIN: return "sharedeviceadmin";
                case SHARE_UNSHARE_DEVICE: return "unsharedevice";
                case SHARE_UNSHARE_DEVICE_SUPERADMIN: return "unsharedevicesa";
                case SHARE_UNSHARE_DEVICE_ADMIN: return "unsharedeviceadmin";
                case SHARE_ACCEPT_DEVICE: return "acceptsharedevice";
                // Paired labels without a return share the next return, so the NEXT variants hit
                // the same path as their base endpoints.
                case NOTIFS_ALL:
                case NOTIFS_NEXT:
                    return "wtvsRh/allnotif";
                case NOTIFS_DEVICE:
                case NOTIFS_DEVICE_NEXT:
                    return "wtvsRh/devicenotif";
                case NOTIFS_DELETE:
                case NOTIFS_DEVICE_DELETE:
                    return "deletedevicenotif";
                case NOTIFS_SYSTEM: return "systemnotifs";
                case NOTIFS_SETTINGS: return "getnotifsettings";
                case NOTIFS_SETTINGS_SET:
                case NOTIFS_SETTINGS_SET_QUEUE:
                    return "notifsettings";
                case THRESHOLDS_DEFAULT: return "wtvsRh/thresholddefault";
                case THRESHOLDS_DEVICE: return "wtvsRh/getdevicethreshold";
                case THRESHOLDS_DEVICE_EDIT: return "thresholdupdateall";
                case SHOP_GET_ITEMS: return "uhoolist";
                case PUSH_SET_DEVICE: return "pushdevicecontrol";
                case PUSH_TEST: return "pushtest";
                case INTEGRATE_IFTTT_USERTOKEN: return "ifttttoken";
                case SEND_FEEDBACK: return "sendfeedback";
                case CONTRACTOR_LIST: return "contractorlist";
                case PARTNERS_BY_DEVICE: return "partnerdeviceinfo";
                case PARTNER_ASSIGN_DEVICE: return "assigndevices";
                case PARTNER_UNSHARE_DEVICE: return "rejectrequest";
            }
            // Reached only by constants that have no case above.
            return "";
        }

        /**
         * Starts from REST_API_URL and switches host only for the four user-auth constants.
         * Example: USER_LOGIN gives REST_API_URL_USER + "/login", while DEVICE_ALL gives
         * REST_API_URL + "/getdevice". A new auth endpoint must be added to this switch as well as
         * to getPath, or it will be sent to the wrong host.
         */
        public static String getUrl(Endpoint endpoint) {
            String url = REST_API_URL;
            switch (endpoint) {
                case USER_REFRESH_TOKEN:
                case USER_CONFIG:
                case USER_VERIFY_EMAIL:
                case USER_LOGIN:
                    url = REST_API_URL_USER;
                    break;
            }
            return  url + "/" + getPath(endpoint);
        }
    }

    // USER ACTION REQUESTS

    public static ApiRequest userConfig(Object tag, ApiRequest.ApiRequestListener listener) {
        // A GET with no parameters or files. The three nulls are the parameter map, the file map
        // and the sixth argument.
        Endpoint endpoint = Endpoint.USER_CONFIG;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener
        );
    }

    /**
     * The clientId argument is sent under the key email. Sent as POST (method code 1).
     */
    public static ApiRequest verifyUser(String clientId, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_VERIFY;
        Map<String, String> params = new HashMap<>();
        params.put("email", clientId);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener
        );
    }

    public static ApiRequest verifyEmail(Context context, String email, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_VERIFY_EMAIL;
        Map<String, String> params = new HashMap<>();
        params.put("username", email);
        // clientId is the device's Android id from UiUtils, not a value supplied by the caller.
        params.put("clientId", UiUtils.getAndroidId(context));
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * The plain password never goes into the map. It is first passed through
     * AuthSessionManager.encryptForUser with the server nonce and the user consumer key.
     */
    public static ApiRequest loginUser(String username, String password, String nonce,
                                       String consumerKeyUser, String clientId, Object tag,
                                       ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_LOGIN;
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", AuthSessionManager.encryptForUser(password, nonce, consumerKeyUser));
        params.put("clientId", clientId);
        // This overload also takes a priority and a retry policy. DefaultRetryPolicy(60000, 0, 1f)
        // gives a 60-second timeout, zero retries and a backoff multiplier of 1, so a slow login
        // is not sent a second time.
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                Request.Priority.NORMAL,
                new DefaultRetryPolicy(60000, 0, 1f),
                tag,
                listener);
    }

    /**
     * userId is sent under the key Token. userDeviceId comes from the Android id, so a logout
     * names the handset it was issued from.
     */
    public static ApiRequest logoutUser(Context context, String userId, Object tag,
                                        ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_LOGOUT;
        Map<String, String> params = new HashMap<>();
        params.put("Token", userId);
        params.put("userDeviceId", UiUtils.getAndroidId(context));
        // Uses the same 60-second, no-retry policy as loginUser.
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                Request.Priority.NORMAL,
                new DefaultRetryPolicy(60000, 0, 1f),
                tag,
                listener);
    }

    /**
     * The password is hashed with AuthSessionManager.hashUserKey and the nonce, not encrypted as
     * in loginUser. The two calls must match what each server endpoint expects.
     */
    public static ApiRequest registerUser(String username, String password, String nonce,
                                          String firstName, String lastName, String location,
                                          Calendar birthday, UserData.Gender gender, String language,
                                          int gdpr, int marketing,
                                          Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_REGISTER;
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", AuthSessionManager.hashUserKey(password, nonce));
        // Keys here are givenName and lastName with capitals, while editUserData sends givenname
        // and lastname. Each spelling belongs to its own endpoint, so they must not be made
        // uniform.
        params.put("givenName", firstName);
        params.put("lastName", lastName);
        params.put("location", location);
        // Language, birthday and gender are optional. Each is left out of the map entirely when it
        // is null, and language is also left out when empty, so the server sees no key rather than
        // a blank one.
        if (language != null && !language.isEmpty()) {
            params.put("language", Language.normalizeCode(language));
        }
        if (birthday != null) {
            // The birthday is formatted as date only, yyyy-MM-dd, so the time of day in the
            // Calendar is dropped.
            params.put("birthday", DateUtils.formatDateWithPattern(birthday, "yyyy-MM-dd"));
        }
        if (gender != null) {
            params.put("gender", gender.getCode());
        }
        // Consent flags are sent as decimal strings of the given ints, for example 1 becomes "1".
        // Unlike the optional fields, they are always present.
        params.put("gdpr", String.valueOf(gdpr));
        params.put("marketing", String.valueOf(marketing));
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Full profile edit sent with method code 2. The same optional-field rules as registerUser
     * apply, but no password or consent flags are sent.
     */
    public static ApiRequest editUserData(String username, String firstName, String lastName, String location,
                                          Calendar birthday, UserData.Gender gender, String language,
                                          Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_EDIT_DATA;
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("givenname", firstName);
        params.put("lastname", lastName);
        params.put("location", location);
        if (language != null && !language.isEmpty()) {
            params.put("language", Language.normalizeCode(language));
        }
        if (birthday != null) {
            params.put("birthday", DateUtils.formatDateWithPattern(birthday, "yyyy-MM-dd"));
        }
        if (gender != null) {
            params.put("gender", gender.getCode());
        }
        return new ApiRequest(
                2,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Overload that changes only the language. It still sends username, and it sends nothing but
     * username when language is null or empty.
     */
    public static ApiRequest editUserData(String userId, String language, Object tag,
                                          ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_EDIT_DATA;
        Map<String, String> params = new HashMap<>();
        params.put("username", userId);
        if (language != null && !language.isEmpty()) {
            params.put("language", Language.normalizeCode(language));
        }
        return new ApiRequest(
                2,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest userData(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_DATA;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Uses the ApiRequest constructor overload that also receives a RequestQueue, passed after the
     * three nulls.
     */
    public static ApiRequest userAvatar(RequestQueue callHandle, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_AVATAR;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                callHandle,
                tag,
                listener);
    }

    /**
     * Sends no form fields. The file map goes in the fifth argument, with one part under the field
     * name avatar. That part carries the fixed file name user_picture.jpg and MIME type
     * image/jpeg, whatever bytes are given.
     */
    public static ApiRequest setUserAvatar(final byte[] data, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_SET_AVATAR;
        Map<String, MultipartRequest.FilePart> files = new HashMap<>();
        files.put("avatar", new MultipartRequest.FilePart("user_picture.jpg", data, "image/jpeg"));
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                files,
                null,
                tag,
                listener);
    }

    public static ApiRequest forgotPassword(String email, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_FORGOT_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * The email is sent under userName and the PIN under resetId. The new password is hashed with
     * the nonce like registerUser's, so the same nonce rules hold.
     */
    public static ApiRequest resetPassword(String pin, final String email, String newPassword,
                                           String nonce, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_RESET_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("userName", email);
        params.put("newPassword", AuthSessionManager.hashUserKey(newPassword, nonce));
        params.put("resetId", pin);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Both old and new passwords are hashed with the same nonce, so one nonce must serve both
     * values.
     */
    public static ApiRequest changePassword(String oldPassword, String newPassword,
                                            String nonce, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_CHANGE_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", AuthSessionManager.hashUserKey(oldPassword, nonce));
        params.put("newPassword", AuthSessionManager.hashUserKey(newPassword, nonce));
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Fetches settings via the wtvsRh/usersettings path, while setUserSettings posts to
     * usersettings without the prefix.
     */
    public static ApiRequest userSettings(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_SETTINGS;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest userLanguages(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_LANGUAGES;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Sets one setting per call: key goes under type and value under value. Several settings need
     * several requests.
     */
    public static ApiRequest setUserSettings(String key, String value, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_SET_SETTINGS;
        Map<String, String> params = new HashMap<>();
        params.put("type", key);
        params.put("value", value);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest changeEmail(String email, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_CHANGE_EMAIL;
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Sends the email again together with the confirmation code received after changeEmail.
     */
    public static ApiRequest confirmChangeEmail(String email, String code, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.USER_CONFIRM_CHANGE_EMAIL;
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Uses APP_MUST_UPDATE_BIZ, path getandroidversion. APP_MUST_UPDATE is not used by any factory
     * in this class.
     */
    public static ApiRequest appMustUpdate(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.APP_MUST_UPDATE_BIZ;
        Map<String, String> params = new HashMap<>();
        // version code of this app build
        params.put("version", String.valueOf(133));
        // POST carrying only the version field.
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Another GET built with the RequestQueue overload, like userAvatar.
     */
    public static ApiRequest contractorList(RequestQueue callHandle, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.CONTRACTOR_LIST;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                callHandle,
                tag,
                listener);
    }

    // DEVICE ACTION REQUESTS

    public static ApiRequest deviceTimezones(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_TIMEZONES;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Details are looked up by serial number with a POST even though nothing is changed.
     */
    public static ApiRequest deviceDetails(String serialNumber, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_GET_DETAILS;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest deviceData(String serialNumber, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_DATA;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        // Uses the priority overload with Request.Priority.LOW and a null retry policy, unlike the
        // login and download requests, which pass an explicit policy.
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                Request.Priority.LOW,
                null,
                tag,
                listener);
    }

    /**
     * The endpoint is chosen from two flags. An existing device goes to DEVICE_EDIT_DETAILS and
     * isBusinessDevice is ignored. A new business device goes to DEVICE_SAVE_CORPORATE, and a new
     * consumer device goes to DEVICE_SAVE_DETAILS. All three receive the same five fields.
     */
    public static ApiRequest saveDeviceDetails(boolean isNewDevice, boolean isBusinessDevice, String serialNumber,
                                               String deviceName, int roomTypeId, int floor, String locationId,
                                               Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_EDIT_DETAILS;
        if (isNewDevice) {
            endpoint = isBusinessDevice ? Endpoint.DEVICE_SAVE_CORPORATE : Endpoint.DEVICE_SAVE_DETAILS;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("deviceName", deviceName);
        // Ints become decimal strings, so a floor of -1 is sent as "-1". locationId is sent under
        // location.
        params.put("roomTypeId", String.valueOf(roomTypeId));
        params.put("floor", String.valueOf(floor));
        params.put("location", locationId);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Asks the device/whoami path whether a MAC is already registered. checkMac sends the same
     * single field to checkproddevice.
     */
    public static ApiRequest isDeviceRegistered(String macAddress, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_IS_REGISTERED;
        Map<String, String> params = new HashMap<>();
        params.put("macAddress", macAddress);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest deviceRegions(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_REGIONS;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest deviceRooms(Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_ROOMS;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest checkMac(String macAddress, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_CHECK_MAC;
        Map<String, String> params = new HashMap<>();
        params.put("macAddress", macAddress);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * The clientId argument is normalised by Language.normalizeCode and sent as zone. When it is
     * null or empty, only macAddress is sent.
     */
    public static ApiRequest pairDevice(String macAddress, String clientId, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_PAIR;
        Map<String, String> params = new HashMap<>();
        params.put("macAddress", macAddress);
        if (clientId != null && !clientId.isEmpty()) {
            params.put("zone", Language.normalizeCode(clientId));
        }
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * The new owner is named by email, and the device by serial number.
     */
    public static ApiRequest transferOwner(String serialNumber, String newEmail, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DEVICE_TRANSFER_OWNER;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("email", newEmail);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // DATA ACTION REQUESTS

    public static ApiRequest latestData(RequestQueue callHandle, Object tag, ApiRequest.ApiRequestListener listener) {
        // GET of the latest readings for all devices, built with the RequestQueue overload.
        Endpoint endpoint = Endpoint.DATA_LATEST;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                callHandle,
                tag,
                listener);
    }

    /**
     * The endpoint defaults to DATA_MONTH, and only HOUR and DAY replace it. Any other ChartRange
     * value therefore requests month data. Switching on a null chartRange throws, so the caller
     * must pass a value.
     */
    public static ApiRequest dataByChartType(String serialNumber, DeviceChartActivity.ChartRange chartRange,
                                             Calendar calendarTo, RequestQueue callHandle, Object tag,
                                             ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DATA_MONTH;
        switch (chartRange) {
            case HOUR: endpoint = Endpoint.DATA_HOUR; break;
            case DAY: endpoint = Endpoint.DATA_DAY; break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        // prevDateTime is sent only when calendarTo is given, formatted with seconds, for example
        // 14:30:00 for half past two in the afternoon. Without it, the request carries the serial
        // number alone.
        if (calendarTo != null) {
            params.put("prevDateTime", DateUtils.formatDateWithPattern(calendarTo, "yyyy-MM-dd HH:mm:ss"));
        }
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                callHandle,
                tag,
                listener);
    }

    /**
     * Same endpoint choice and fields as dataByChartType, but driven by
     * NewDeviceChartActivity.Range. Both methods must be kept in step if the endpoint mapping
     * changes.
     */
    public static ApiRequest dataByNewChartType(String serialNumber, NewDeviceChartActivity.Range chartRange,
                                             Calendar calendarTo, RequestQueue callHandle, Object tag,
                                             ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DATA_MONTH;
        switch (chartRange) {
            case HOUR: endpoint = Endpoint.DATA_HOUR; break;
            case DAY: endpoint = Endpoint.DATA_DAY; break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        if (calendarTo != null) {
            params.put("prevDateTime", DateUtils.formatDateWithPattern(calendarTo, "yyyy-MM-dd HH:mm:ss"));
        }
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                callHandle,
                tag,
                listener);
    }

    /**
     * Pads the range to whole days: fromDate gets 00:00:00 and toDate gets 23:59:59. A range from
     * one day to the same day therefore covers that full day. Only the date part of each Calendar
     * is used.
     */
    public static ApiRequest downloadHourData(String serialNumber, Calendar calendarFrom,
                                              Calendar calendarTo, Object tag,
                                              ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DATA_DOWNLOAD_HOUR;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("fromDate", DateUtils.formatDateWithPattern(calendarFrom, "yyyy-MM-dd") + " 00:00:00");
        params.put("toDate", DateUtils.formatDateWithPattern(calendarTo, "yyyy-MM-dd") + " 23:59:59");

        // DefaultRetryPolicy(120000, 0, 1f) gives a two-minute timeout with no retries, twice the
        // login timeout, for large downloads.
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                Request.Priority.NORMAL,
                new DefaultRetryPolicy(120000, 0, 1f),
                tag,
                listener);
    }

    /**
     * Same padding and two-minute, no-retry policy as downloadHourData, but aimed at the
     * per-minute path.
     */
    public static ApiRequest downloadMinuteData(String serialNumber, Calendar calendarFrom,
                                              Calendar calendarTo, Object tag,
                                              ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.DATA_DOWNLOAD_MINUTE;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("fromDate", DateUtils.formatDateWithPattern(calendarFrom, "yyyy-MM-dd") + " 00:00:00");
        params.put("toDate", DateUtils.formatDateWithPattern(calendarTo, "yyyy-MM-dd") + " 23:59:59");

        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                Request.Priority.NORMAL,
                new DefaultRetryPolicy(120000, 0, 1f),
                tag,
                listener);
    }

    // SHARE DEVICE ACTION REQUESTS

    public static ApiRequest shareToList(boolean isBusiness, String serialNumber, Object tag, ApiRequest.ApiRequestListener listener) {
        // The business flag only switches the path to sharetolistbiz, and the field sent is the
        // same.
        Endpoint endpoint = Endpoint.SHARE_TO_LIST;
        if (isBusiness) {
            endpoint = Endpoint.SHARE_TO_LIST_BIZ;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Any role other than SUPERADMIN or ADMIN leaves the endpoint at SHARE_DEVICE, path
     * autosharedevice. A null role throws in the switch. The notification flag is sent as "1" or
     * "0".
     */
    public static ApiRequest shareDeviceByRole(User.UserRole role, String newUserId, String serialNumber,
                                               boolean hasNotification, Object tag,
                                               ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.SHARE_DEVICE;
        switch (role) {
            case SUPERADMIN: endpoint = Endpoint.SHARE_DEVICE_SUPERADMIN; break;
            case ADMIN: endpoint = Endpoint.SHARE_DEVICE_ADMIN; break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", newUserId);
        params.put("serialNumber", serialNumber);
        params.put("notification", String.valueOf(hasNotification ? 1 : 0));
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Mirrors shareDeviceByRole: SUPERADMIN and ADMIN pick their own unshare paths, and every
     * other role uses unsharedevice.
     */
    public static ApiRequest unshareDeviceByRole(User.UserRole role, String userId,
                                                 String serialNumber, Object tag,
                                                 ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.SHARE_UNSHARE_DEVICE;
        switch (role) {
            case SUPERADMIN: endpoint = Endpoint.SHARE_UNSHARE_DEVICE_SUPERADMIN; break;
            case ADMIN: endpoint = Endpoint.SHARE_UNSHARE_DEVICE_ADMIN; break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userId);
        params.put("serialNumber", serialNumber);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // NOTIFICATIONS

    public static ApiRequest notifSettings(String serialNumber, Object tag,
                                            ApiRequest.ApiRequestListener listener) {
        // The settings for one device are read with a POST keyed by serial number.
        Endpoint endpoint = Endpoint.NOTIFS_SETTINGS;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * The String parameter named tag is the sensor name, and objTag is the request tag handed to
     * ApiRequest. backThread only picks NOTIFS_SETTINGS_SET_QUEUE, which shares the notifsettings
     * path, so only the ordinal differs.
     */
    public static ApiRequest notifSettingsSet(boolean backThread, String serialNumber, String tag,
                                              boolean value, Object objTag,
                                              ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.NOTIFS_SETTINGS_SET;
        if (backThread) {
            endpoint = Endpoint.NOTIFS_SETTINGS_SET_QUEUE;
        }
        Map<String, String> params = new HashMap<>();
        // The three values are packed into one JSON object and sent as the single form field json.
        // Here enable is a JSON boolean, true or false, not the "1"/"0" strings used elsewhere.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serialNumber", serialNumber);
            jsonObject.put("sensor", tag);
            jsonObject.put("enable", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json", jsonObject.toString());
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                objTag,
                listener);
    }

    // THRESHOLDS

    public static ApiRequest thresholdsDefault(Object tag, ApiRequest.ApiRequestListener listener) {
        // Passes an empty map rather than null to a POST, so the request has a parameter map with
        // no entries.
        Endpoint endpoint = Endpoint.THRESHOLDS_DEFAULT;
        Map<String, String> params = new HashMap<>();
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    public static ApiRequest thresholdsDevice(String serialNumber, Object tag,
                                              ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.THRESHOLDS_DEVICE;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Always sends serialNumber plus min and max for nine sensors, 19 fields in all. When extended
     * is true, it adds min and max for pm1, pm4, pm10, ch2o, light and sound, 12 more fields for
     * 31 in total. Every getter used must return a range object, because its getMin and getMax are
     * called directly.
     */
    public static ApiRequest editThresholds(String serialNumber, Thresholds thresholds, Object tag,
                                              ApiRequest.ApiRequestListener listener, boolean extended) {
        Endpoint endpoint = Endpoint.THRESHOLDS_DEVICE_EDIT;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        // Each bound is turned into text by UiUtils.formatFloat, so the server receives that
        // method's formatting rather than Float.toString.
        params.put("tmin", UiUtils.formatFloat(thresholds.getTemp().getMin()));
        params.put("tmax", UiUtils.formatFloat(thresholds.getTemp().getMax()));
        params.put("hmin", UiUtils.formatFloat(thresholds.getHumidity().getMin()));
        params.put("hmax", UiUtils.formatFloat(thresholds.getHumidity().getMax()));
        params.put("pmin", UiUtils.formatFloat(thresholds.getPressure().getMin()));
        params.put("pmax", UiUtils.formatFloat(thresholds.getPressure().getMax()));
        params.put("dmin", UiUtils.formatFloat(thresholds.getDust().getMin()));
        params.put("dmax", UiUtils.formatFloat(thresholds.getDust().getMax()));
        params.put("vmin", UiUtils.formatFloat(thresholds.getVoc().getMin()));
        params.put("vmax", UiUtils.formatFloat(thresholds.getVoc().getMax()));
        params.put("comin", UiUtils.formatFloat(thresholds.getCo().getMin()));
        params.put("comax", UiUtils.formatFloat(thresholds.getCo().getMax()));
        params.put("co2min", UiUtils.formatFloat(thresholds.getCo2().getMin()));
        params.put("co2max", UiUtils.formatFloat(thresholds.getCo2().getMax()));
        params.put("omin", UiUtils.formatFloat(thresholds.getOzone().getMin()));
        params.put("omax", UiUtils.formatFloat(thresholds.getOzone().getMax()));
        params.put("no2min", UiUtils.formatFloat(thresholds.getNo2().getMin()));
        params.put("no2max", UiUtils.formatFloat(thresholds.getNo2().getMax()));
        // Each extended field has its own check on the same flag, so all twelve are added together
        // or none are.
        if (extended) {
            params.put("pm1min", UiUtils.formatFloat(thresholds.getPm1().getMin()));
        }
        if (extended) {
            params.put("pm1max", UiUtils.formatFloat(thresholds.getPm1().getMax()));
        }
        if (extended) {
            params.put("pm4min", UiUtils.formatFloat(thresholds.getPm4().getMin()));
        }
        if (extended) {
            params.put("pm4max", UiUtils.formatFloat(thresholds.getPm4().getMax()));
        }
        if (extended) {
            params.put("pm10min", UiUtils.formatFloat(thresholds.getPm10().getMin()));
        }
        if (extended) {
            params.put("pm10max", UiUtils.formatFloat(thresholds.getPm10().getMax()));
        }
        if (extended) {
            params.put("ch2omin", UiUtils.formatFloat(thresholds.getCh2o().getMin()));
        }
        if (extended) {
            params.put("ch2omax", UiUtils.formatFloat(thresholds.getCh2o().getMax()));
        }
        if (extended) {
            params.put("lightmin", UiUtils.formatFloat(thresholds.getLight().getMin()));
        }
        if (extended) {
            params.put("lightmax", UiUtils.formatFloat(thresholds.getLight().getMax()));
        }
        if (extended) {
            params.put("soundmin", UiUtils.formatFloat(thresholds.getSound().getMin()));
        }
        if (extended) {
            params.put("soundmax", UiUtils.formatFloat(thresholds.getSound().getMax()));
        }

        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // SHOP

    public static ApiRequest shopGetItems(Object tag, ApiRequest.ApiRequestListener listener) {
        // GET with no parameters for the uhoolist path.
        Endpoint endpoint = Endpoint.SHOP_GET_ITEMS;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    // PUSH

    public static ApiRequest setPushDevice(Context context, boolean active, String token,
                                           Object tag, ApiRequest.ApiRequestListener listener) {
        // active is sent as "1" or "0", and type is always android. pushdeviceid is the Android
        // id, the same value logout sends as userDeviceId, so one handset maps to one push
        // registration.
        Endpoint endpoint = Endpoint.PUSH_SET_DEVICE;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("active", String.valueOf(active ? 1 : 0));
        params.put("pushdeviceid", UiUtils.getAndroidId(context));
        params.put("type", "android");
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // IFTTT

    public static ApiRequest integrateIfttt(Object tag, ApiRequest.ApiRequestListener listener) {
        // GET that asks the ifttttoken path for the user's token, with no fields.
        Endpoint endpoint = Endpoint.INTEGRATE_IFTTT_USERTOKEN;
        return new ApiRequest(
                0,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                null,
                null,
                null,
                tag,
                listener);
    }

    // CONTRACTOR
    public static ApiRequest partnersByDevice(String serialNumber, String userID, String email, Object tag, ApiRequest.ApiRequestListener listener) {
        // Parameter names do not match the keys: serialNumber goes under macAddress, userID under
        // email and email under ContractorName. Each field is left out only when null, so an empty
        // string is still sent.
        Endpoint endpoint = Endpoint.PARTNERS_BY_DEVICE;
        Map<String, String> params = new HashMap<>();
        if (serialNumber != null) {
            params.put("macAddress", serialNumber);
        }
        if (userID != null) {
            params.put("email", userID);
        }
        if (email != null) {
            params.put("ContractorName", email);
        }
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Same key mapping as partnersByDevice, but packed into one JSON string under json. The serial
     * list becomes a JSON array under macAddress, for example two serials give a two-element
     * array.
     */
    public static ApiRequest partnerAssignDevice(String userID, String email, List<String> serialNumbers, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.PARTNER_ASSIGN_DEVICE;
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", userID);
            jsonObject.put("ContractorName", email);
            jsonObject.put("macAddress", new JSONArray(serialNumbers));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json", jsonObject.toString());
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    /**
     * Unlike partnersByDevice, the serial number is sent under serialNumber and no field is
     * skipped, so all three keys are always present.
     */
    public static ApiRequest partnerUnshareDevice(String serialNumber, String userID, String email, Object tag, ApiRequest.ApiRequestListener listener) {
        Endpoint endpoint = Endpoint.PARTNER_UNSHARE_DEVICE;
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("email", userID);
        params.put("ContractorName", email);
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // FEEDBACK

    public static ApiRequest sendFeedback(String macAddress, String error, String description, Object tag, ApiRequest.ApiRequestListener listener) {
        // macAddress and error are always sent, and description only when it is non-null and
        // non-empty.
        Endpoint endpoint = Endpoint.SEND_FEEDBACK;
        Map<String, String> params = new HashMap<>();
        params.put("macAddress", macAddress);
        params.put("error", error);
        if (description != null && !description.isEmpty()) {
            params.put("description", description);
        }
        return new ApiRequest(
                1,
                endpoint.ordinal(),
                Endpoint.getUrl(endpoint),
                params,
                null,
                null,
                tag,
                listener);
    }

    // WIFI VALIDATION

    public static ApiRequest wifiCheckHost(String host, Object tag, ApiRequest.ApiRequestListener listener) {
        // Does not use Endpoint.getUrl. The caller's host string is the whole URL and the enum
        // ordinal only labels the request. A GET with a 15-second timeout and no retries, so a
        // host that does not answer fails quickly.
        return new ApiRequest(
                0,
                Endpoint.WIFI_CHECK_HOST.ordinal(),
                host,
                null,
                null,
                null,
                Request.Priority.NORMAL,
                new DefaultRetryPolicy(15000, 0, 1f),
                tag,
                listener);
    }

    // RESPONSES

    public static Map<String, String> authHeaders(User user) {
	    // Returns a new map each call. It is empty when user is null or has no credentials, so
	    // callers can always merge it without checking.
	    Map<String, String> headers = new HashMap<>();
		if (user != null && user.hasCredentials()) {
			// The refresh token, not an access token, is the bearer value sent.
			headers.put("Authorization", "Bearer " + user.getRefreshToken());
		}
        return headers;
    }

    /**
     * Without a token, every failure is reported as CONNECTION_ERROR whatever the code. With a
     * token, the checks run in order 401, 403, 409, each matched either by code or by the body
     * text ignoring case. So a 401 whose body reads Forbidden gives TOKEN_UNAUTHORIZED. Anything
     * else, including a 200, gives API_ERROR, which the parse methods treat as "decode the body".
     */
    public static ApiResponse.ResponseStatus errorType(boolean hasToken, int httpCode,
                                                        String responseText) {
	    if (hasToken) {
        	if (httpCode == 401 || responseText.equalsIgnoreCase("Unauthorized")) {
	            return ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED;
	        }
			if (httpCode == 403 || responseText.equalsIgnoreCase("Forbidden")) {
	            return ApiResponse.ResponseStatus.TOKEN_FORBIDDEN;
	        }
	        if (httpCode == 409 || responseText.equalsIgnoreCase("Conflict")) {
				return ApiResponse.ResponseStatus.TOKEN_CONFLICT;
			}
	        return ApiResponse.ResponseStatus.API_ERROR;
	    }
		return ApiResponse.ResponseStatus.CONNECTION_ERROR;
	}

	public static ApiResponse parseObjectResponse(boolean hasToken, int httpCode,
	                                                  String responseText, Class<?> clazz) {
        // Raw ApiResponse, so data is stored untyped and cast to BaseModel where it is read.
        ApiResponse response = new ApiResponse<>();
		response.status = errorType(hasToken, httpCode, responseText);
		// API_ERROR here means no token or auth error was found, so the body is decoded.
		if (response.status == ApiResponse.ResponseStatus.API_ERROR) {
            try {
                // Gson builds an instance of clazz, which must extend BaseModel or the cast throws
                // and is caught below.
                response.data = (BaseModel) new Gson().fromJson(responseText, clazz);
	            response.message = ((BaseModel) response.data).getMessage();
				// a status of 2 in the body marks a failed request
				if (((BaseModel) response.data).getStatus() != null && ((BaseModel) response.data).getStatus().intValue() == 2) {
					response.status = ApiResponse.ResponseStatus.API_ERROR;
				} else {
					response.status = ApiResponse.ResponseStatus.SUCCESS;
				}
            } catch (Exception e) {
                // On any decode failure, status stays API_ERROR and data may be left null, so
                // callers must check status before using data.
                Logger.error(ApiRequests.class, e);
            }
        } else {
			// For auth or connection errors, the message comes from the body's message field when
			// the body decodes. Otherwise the raw response text becomes the message.
			try {
				response.message = ((BaseModel) new Gson().fromJson(responseText, clazz)).getMessage();
			} catch (Exception e) {
				response.message = responseText;
			}
		}
		// The HTTP code is copied on every path, so callers can inspect it whatever status was
		// chosen.
		response.statusCode = httpCode;
        return response;
    }

    public static ApiResponse parseListResponse(boolean hasToken, int httpCode,
                                                    String responseText, Class<?> clazz) {
        ApiResponse response = new ApiResponse<>();
		// data starts as an empty list, so even a failed parse gives callers a list rather than
		// null.
		response.data = new ArrayList<>();
        response.status = errorType(hasToken, httpCode, responseText);
		// The body is decoded only when errorType found no token or auth error, just as in
		// parseObjectResponse.
		if (response.status == ApiResponse.ResponseStatus.API_ERROR) {
			try {
                // The body must be a JSON array. Each element is re-serialised and decoded by Gson
                // on its own, and elements that decode to null are skipped. An array of three
                // objects, one null, gives a two-item list.
                JSONArray jsonArray = new JSONArray(responseText);
				for (int i = 0; i < jsonArray.length(); i++) {
					BaseModel object = (BaseModel) new Gson().fromJson(String.valueOf(jsonArray.getJSONObject(i)), clazz);
					if (object != null) {
						((List) response.data).add(object);
					}
                }
                // SUCCESS is set only after every element has been read. If any element fails, the
                // list keeps the items added so far but status stays API_ERROR.
                response.status = ApiResponse.ResponseStatus.SUCCESS;
            } catch (Exception e) {
                // When the body is not an array, it may be an error object. Its message is taken
                // if it decodes, and any second failure is ignored so the original exception is
                // the one logged.
                try {
                    response.message = ((BaseModel) new Gson().fromJson(responseText, clazz)).getMessage();
                } catch (Exception ignore) {}
				Logger.error(ApiRequests.class, e);
                Logger.error(ApiRequests.class, null, responseText);
            }
        } else {
            // For auth or connection errors, the raw body becomes the message without any decoding
            // attempt, unlike parseObjectResponse.
            response.message = responseText;
        }
        response.statusCode = httpCode;
        return response;
    }

}
