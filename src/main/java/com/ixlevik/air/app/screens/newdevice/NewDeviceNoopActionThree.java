package com.ixlevik.air.app.screens.newdevice;

import h.u.b.a;

/**
 * Shared singleton; the private constructor prevents further instances.
 */
public final class NewDeviceNoopActionThree implements a {

    public static final NewDeviceNoopActionThree INSTANCE = new NewDeviceNoopActionThree();

    private NewDeviceNoopActionThree() {
    }
}
