package com.ixlevik.air.app.screens.newdevice;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One shared instance; the private constructor blocks creating more.
 */
public final class NewDeviceNoopActionOne implements Function0<Unit>, Serializable {

    public static final NewDeviceNoopActionOne INSTANCE = new NewDeviceNoopActionOne();

    private NewDeviceNoopActionOne() {
    }

    /**
     * Does nothing: the button it is handed to only closes the sheet.
     */
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
