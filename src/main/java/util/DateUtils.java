package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /** The date, written in the given pattern, as seconds since the epoch. */
    public static long dateToSeconds(String pattern, String date) {
        try {
            // Parses in the default locale and time zone and drops the milliseconds; text that
            // cannot be parsed becomes IllegalArgumentException.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime() / 1000L;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
