package fi.selbenix.common.appconfig

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** New (not thread-safe) date formats for the dates of the config and list JSON, each call. */
object DateFormatFactory {
    fun booksJsonDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ssXXX")

    fun readingListDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX")

    fun millisecondsWithZDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    fun readingListFallbackDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss'Z'")

    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
