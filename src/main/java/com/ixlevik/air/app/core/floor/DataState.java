/*
 * Each subclass answers getKind with a fixed constant: SummaryState with SUMMARY and DeviceState
 * with DEVICE.
 */
package com.ixlevik.air.app.core.floor;

import java.io.Serializable;

/**
 * One page of the v1 device pager: the summary of all devices or a single device.
 */
public abstract class DataState implements Serializable {

    public enum Kind {
        SUMMARY,
        DEVICE
    }

    public abstract Kind getKind();
}
