package com.ixlevik.air.app.screens.newdevice;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shared singleton; the private constructor prevents further instances.
 */
public final class NewDeviceNoopActionThree implements Function0<Unit>, Serializable {

    public static final NewDeviceNoopActionThree INSTANCE = new NewDeviceNoopActionThree();

    private NewDeviceNoopActionThree() {
    }

    /**
     * Does nothing: the button it is handed to only closes the sheet.
     */
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
