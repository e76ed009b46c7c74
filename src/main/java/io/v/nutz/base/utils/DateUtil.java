/*
 * Formats the current date as yyyy-MM-dd text for the date-string fields.
 */
package io.v.nutz.base.utils;

import org.nutz.lang.Times;

import java.util.Date;

public class DateUtil {

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getDate() {
        return Times.format("yyyy-MM-dd", new Date());
    }
}
