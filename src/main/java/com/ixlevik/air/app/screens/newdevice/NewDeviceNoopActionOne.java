package com.ixlevik.air.app.screens.newdevice;

import h.u.b.a;

/**
 * One shared instance; the private constructor blocks creating more.
 */
public final class NewDeviceNoopActionOne implements a {

    public static final NewDeviceNoopActionOne INSTANCE = new NewDeviceNoopActionOne();

    private NewDeviceNoopActionOne() {
    }
}
