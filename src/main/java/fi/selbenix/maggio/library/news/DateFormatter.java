/*
 * Chooses among three localized date formats for display, depending on how a date relates to the
 * current day and year. The constructor loads the patterns from string resources through the
 * shared locale context, picking a 24-hour or 12-hour pattern for today's times. getFormattedDate
 * then picks one format per call by comparing the date with the current clock in the default time
 * zone.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.util.LocaleContext;
import fi.selbenix.maggio.library.util.LocaleContextHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class DateFormatter {
    private final LocaleContext localeContext;
    private final DateFormat thisYearDateFormat;
    private final DateFormat todayDateFormat;
    private final DateFormat dateOnlyFormat;

    public DateFormatter(boolean use24HourTime) {
        LocaleContext localeContext = LocaleContextHolder.INSTANCE.getLocaleContext();
        Intrinsics.checkNotNullExpressionValue(localeContext, "getLocaleContext(...)");
        this.localeContext = localeContext;
        Locale locale = localeContext.getLocale();
        // Only the today pattern depends on the 24-hour flag; the other two formats are the same
        // either way.
        this.todayDateFormat = new SimpleDateFormat(use24HourTime ? localeContext.getString(R.string.ui_date_format_today_24h) : localeContext.getString(R.string.ui_date_format_today_12h), locale);
        this.thisYearDateFormat = new SimpleDateFormat(localeContext.getString(R.string.ui_date_format_this_year), locale);
        this.dateOnlyFormat = new SimpleDateFormat(localeContext.getString(R.string.ui_date_format_date_only), locale);
    }

    // Dates at exactly midnight carry no time of day, so they never use the "today" (time) format
    private final DateFormat dateFormat(Date date) {
        // For example, a timestamp at 14:30 today uses the today format. One at 14:30 earlier this
        // year uses the this-year format, and one from a past year uses the date-only format.
        // Midnight today skips straight to the year check and gets the this-year format.
        return isDateOnly(date) ? isThisYear(date) ? this.thisYearDateFormat : this.dateOnlyFormat : isToday(date) ? this.todayDateFormat : isThisYear(date) ? this.thisYearDateFormat : this.dateOnlyFormat;
    }

    private final boolean isDateOnly(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hour, minute and second are read in the default time zone; milliseconds are ignored, so
        // 00:00:00.500 counts as date-only.
        return calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0;
    }

    private final boolean isThisYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year is compared against the current time.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    private final boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day of month, month and year must all match the current date.
        return now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    public final String getFormattedDate(Date date) {
        // A null date yields null instead of a formatted string.
        if (date == null) {
            return null;
        }
        return dateFormat(date).format(date);
    }
}
