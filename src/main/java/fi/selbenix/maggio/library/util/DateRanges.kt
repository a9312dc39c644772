package fi.selbenix.maggio.library.util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** The month (1 to 12) of the year as a half-open range of dates, in UTC as the catalog counts them. */
fun dateRangeForMonth(year: Int, month: Int): Pair<Date, Date> = dateRange(year, month - 1, Calendar.MONTH)

/** The year as a half-open range of dates, in UTC. */
fun dateRangeForYear(year: Int): Pair<Date, Date> = dateRange(year, Calendar.JANUARY, Calendar.YEAR)

private fun dateRange(year: Int, month: Int, field: Int): Pair<Date, Date> {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        clear()
        set(year, month, 1)
    }
    val from = calendar.time
    calendar.add(field, 1)
    return Pair(from, calendar.time)
}
