/*
 * Plain serializable holder for a named notification time window that has an id and can be
 * switched on or off.
 */
package com.ixlevik.air.api.model;

import java.io.Serializable;
import java.util.Calendar;

public final class NotificationSchedule implements Serializable {
    private long id;
    private boolean isEnabled;
    private Calendar startTime;
    private Calendar endTime;
    private String name;
}
