/*
 * Caches SimpleDateFormat instances by pattern string, so each pattern is built once and the same
 * instance is returned on later requests. Formats use Locale.US, so month and day names come out
 * in English regardless of the device locale.
 */
package fi.selbenix.maggio.library.news;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DateFormatProvider {
    public static final DateFormatProvider INSTANCE = new DateFormatProvider();
    private static final Map<String, SimpleDateFormat> formatters = new LinkedHashMap();

    private DateFormatProvider() {
    }

    public final SimpleDateFormat dateFormat(String dateFormatString) {
        Intrinsics.checkNotNullParameter(dateFormatString, "dateFormatString");
        Map<String, SimpleDateFormat> map = formatters;
        SimpleDateFormat simpleDateFormat = map.get(dateFormatString);
        if (simpleDateFormat != null) {
            return simpleDateFormat;
        }
        SimpleDateFormat newFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        map.put(dateFormatString, newFormat);
        return newFormat;
    }
}
