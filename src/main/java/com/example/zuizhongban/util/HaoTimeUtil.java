/*
 * Formats the current time with a SimpleDateFormat pattern in the default time zone; an invalid
 * pattern throws.
 */
package com.example.zuizhongban.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HaoTimeUtil {

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
