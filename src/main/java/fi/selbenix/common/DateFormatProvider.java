package fi.selbenix.common;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

/**
 * Provides DateFormat (SimpleDateFormat) objects.
 *
 * Instances of this class will be synchronized on their parse
 * and format methods.
 */
public final class DateFormatProvider {

    /**
     * SimpleDateFormat is not thread-safe. The formats are static and shared, and the constructor
     * is private, so this single instance's lock guards them; every use must stay inside a
     * synchronized method.
     */
    public static final DateFormatProvider INSTANCE = new DateFormatProvider();
    @NonNull
    private static final SimpleDateFormat timeZoneDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    @NonNull
    private static final SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    @NonNull
    private static final SimpleDateFormat timestampFormatRFC3339 =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US); //$NON-NLS-0$ RFC-3339

    static {
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The RFC-3339 pattern also ends in a literal 'Z'; without UTC here, formatting would
        // write device-local time with a UTC marker.
        timestampFormatRFC3339.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DateFormatProvider() {
    }

    /**
     * Formats a date into RFC-3339 format.
     *
     * @param date The date to be formatted
     * @return formatted date
     *
     * @throws NullPointerException if null is passed in
     */
    public synchronized String formatRFC3339(Date date) {
        // A Date's millisecond value is passed as a Long; format accepts a Number. A null date
        // throws.
        return timestampFormatRFC3339.format(date.getTime());
    }

    /**
     * Parses string in RFC-3339 format to date.
     * @param dateString String representing date
     * @return RFC-3339 date
     * @throws ParseException NullPointerException if dateString is null
     */
    public synchronized Date parseRFC3339(String dateString) throws ParseException {
        return timestampFormatRFC3339.parse(dateString);
    }

    /**
     * Parses date string with timezone information.
     * @param dateString string representing date
     * @return date object
     * @throws ParseException if unable to parse date
     */
    public synchronized Date parseWithTimeZone(String dateString) throws ParseException {
        if (dateString == null) {
            // Only null yields null here; an empty or blank string throws ParseException, unlike
            // parseWithoutTimeZone.
            return null;
        }
        return timeZoneDateFormat.parse(dateString);
    }

    /**
     * Parses date string in GMT ending with a literal 'Z'.
     * @param dateString string representing date
     * @return parsed date, or null if the string is blank
     * @throws ParseException if unable to parse date
     */
    public synchronized Date parseWithoutTimeZone(String dateString) throws ParseException {
        // Empty or whitespace-only input yields null instead of a ParseException.
        if (StringsKt.isBlank(dateString)) {
            return null;
        }
        return gmtDateFormat.parse(dateString);
    }
}
