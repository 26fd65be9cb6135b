package com.ixlevik.air.app.screens.newdevice;

import h.u.b.a;

/**
 * Single shared instance; no other instance can be constructed.
 */
public final class NewDeviceNoopActionTwo implements a {

    public static final NewDeviceNoopActionTwo INSTANCE = new NewDeviceNoopActionTwo();

    private NewDeviceNoopActionTwo() {
    }
}
