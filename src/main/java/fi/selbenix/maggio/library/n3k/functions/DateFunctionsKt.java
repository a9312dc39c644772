/*
 * Compares dates by calendar fields in the default time zone, using fresh Calendar instances for
 * each call. The two checks against the current moment are built on the pairwise ones.
 */
package fi.selbenix.maggio.library.n3k.functions;

import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DateFunctionsKt {
    /**
     * Year, month and day of month must all match. The same month and day in different years are
     * different days, hence the year test. Two instants hours apart on one local date count as the
     * same day.
     */
    public static final boolean areSameDay(Date d1, Date d2) {
        Calendar calendar1;
        Calendar calendar2;
        Intrinsics.checkNotNullParameter(d1, "d1");
        Intrinsics.checkNotNullParameter(d2, "d2");
        calendar1 = Calendar.getInstance();
        calendar2 = Calendar.getInstance();
        calendar1.setTime(d1);
        calendar2.setTime(d2);
        if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return false;
        }
        if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {
            return false;
        }
        return calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    public static final boolean areSameYear(Date d1, Date d2) {
        Calendar calendar1;
        Calendar calendar2;
        Intrinsics.checkNotNullParameter(d1, "d1");
        Intrinsics.checkNotNullParameter(d2, "d2");
        calendar1 = Calendar.getInstance();
        calendar2 = Calendar.getInstance();
        calendar1.setTime(d1);
        calendar2.setTime(d2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static final boolean isSameYear(Date d1) {
        Intrinsics.checkNotNullParameter(d1, "d1");
        // The current time is taken at each call, so the results of isSameYear and isToday change
        // as the clock crosses a new year or midnight.
        Date now = Calendar.getInstance().getTime();
        return areSameYear(d1, now);
    }

    public static final boolean isToday(Date d1) {
        Intrinsics.checkNotNullParameter(d1, "d1");
        Date now = Calendar.getInstance().getTime();
        return areSameDay(d1, now);
    }
}
