package com.ifttt;

/**
 * Stand-in for the IFTTT SDK's User (not served): the IFTTT account the user token belongs to.
 */
public final class User {

    public final String userLogin;

    public User(String userLogin) {
        this.userLogin = userLogin;
    }

    @Override
    public String toString() {
        return "User{" + userLogin + "}";
    }
}
