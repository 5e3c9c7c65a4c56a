/*
 * Parses text with a fresh SimpleDateFormat on each call, so calls share no formatter state, and
 * shifts a Date by whole minutes in long milliseconds.
 */
package com.valdanix.common.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date addMinute(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60_000L);
    }
}
