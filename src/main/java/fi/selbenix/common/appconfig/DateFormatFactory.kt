package fi.selbenix.common.appconfig

import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** New (not thread-safe) date formats for the dates of the config and list JSON, each call. */
object DateFormatFactory {
    fun booksJsonDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ssXXX")

    /**
     * Six fraction digits (microseconds). SimpleDateFormat takes a fraction as milliseconds, so this
     * writes the milliseconds and three zeros, and reads with the digits after the third dropped.
     */
    fun readingListDateFormat(): DateFormat = object : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'XXX", Locale.US) {
        private val millisecondsFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

        override fun parse(source: String, pos: ParsePosition): Date? =
            millisecondsFormat.parse(source.replace(Regex("(\\.\\d{3})\\d{3}"), "$1"), pos)
    }.apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun millisecondsWithZDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    fun readingListFallbackDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss'Z'")

    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
