package com.ifttt;

import com.ifttt.api.AppletConfigApi;
import com.ifttt.api.AppletsApi;
import com.ifttt.api.UserApi;

/**
 * Stand-in for the IFTTT SDK's IftttApiClient (com.ifttt:ifttt-sdk-android, not served). It keeps
 * no user or applet data itself: every call asks the API stand-in at {@link #BASE_URL} over HTTPS,
 * sending the user token as a bearer token.
 */
public final class IftttApiClient {

    public static final String BASE_URL = "https://ifttt.airmonitor.example";

    private static final IftttApiClient INSTANCE = new IftttApiClient();

    private volatile String userToken;
    private volatile String inviteCode;

    private IftttApiClient() {
    }

    public static IftttApiClient getInstance() {
        return INSTANCE;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void clearUserToken() {
        userToken = null;
    }

    public String getUserToken() {
        return userToken;
    }

    public UserApi userApi() {
        return new UserApi(this);
    }

    public AppletsApi appletsApi() {
        return new AppletsApi(this);
    }

    public AppletConfigApi appletConfigApi() {
        return new AppletConfigApi(this);
    }
}
