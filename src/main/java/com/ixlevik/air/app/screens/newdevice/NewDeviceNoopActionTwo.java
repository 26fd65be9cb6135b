package com.ixlevik.air.app.screens.newdevice;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Single shared instance; no other instance can be constructed.
 */
public final class NewDeviceNoopActionTwo implements Function0<Unit>, Serializable {

    public static final NewDeviceNoopActionTwo INSTANCE = new NewDeviceNoopActionTwo();

    private NewDeviceNoopActionTwo() {
    }

    /**
     * Does nothing: the button it is handed to only closes the sheet.
     */
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
