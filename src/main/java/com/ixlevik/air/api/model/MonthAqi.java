/*
 * Groups a month's list of per-day index summaries under one Calendar date.
 */
package com.ixlevik.air.api.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class MonthAqi implements Serializable {

    private static final String DAY_COMP_DATE_FORMAT = "yyyy-MM-dd";

    private Calendar date;
    private List<DayAqi> dayAqiList;

}
