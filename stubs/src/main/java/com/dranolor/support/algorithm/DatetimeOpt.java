/*
 * Stand-in for the maker's support library (not to be had here): date helpers.
 */
package com.dranolor.support.algorithm;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DatetimeOpt {

    public static Date currentUtilDate() {
        return new Date();
    }

    public static String convertDatetimeToString(Date date) {
        return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}
