package com.calvatro.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date pattern.
 */
public class DateFormat {

    public static final DateFormat DEFAULT = new DateFormat("yyyy-MM-dd HH:mm:ss");

    private final String format;

    public DateFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /**
     * A new SimpleDateFormat each call, since SimpleDateFormat is not thread-safe.
     */
    public String format(Date date) {
        return new SimpleDateFormat(format).format(date);
    }
}
