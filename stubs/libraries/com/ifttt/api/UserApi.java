package com.ifttt.api;

import com.ifttt.IftttApiClient;
import com.ifttt.User;

/**
 * Stand-in for the IFTTT SDK's user API (not served): GET /user.
 */
public final class UserApi {

    private final IftttApiClient client;

    public UserApi(IftttApiClient client) {
        this.client = client;
    }

    public PendingResult<User> user() {
        return new PendingResult<>(client, "GET", "/user", User.class);
    }
}
