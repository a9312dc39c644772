/*
 * Gson deserializer that tries a list of date formats in turn and returns the first successful
 * parse. It logs a warning whenever a format other than the first one matched. It throws if the
 * element is missing or no format accepts the string.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import fi.selbenix.common.Log

import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Date

internal class DateParser(
    val formats: List<DateFormat> = listOf(
        DateFormatFactory.booksJsonDateFormat(),
        DateFormatFactory.readingListDateFormat(),
        DateFormatFactory.millisecondsWithZDateFormat(),
        DateFormatFactory.readingListFallbackDateFormat()
    )
) : JsonDeserializer<Date> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        // A null JSON element fails immediately instead of producing a null date.
        val dateString = json?.asString ?: throw Exception("could not get date")

        // Formats are tried in order; any after the first count as fallbacks
        for ((index, format) in formats.withIndex()) {
            // Parse errors are swallowed so that the next format in the list gets a chance.
            val date = try {
                format.parse(dateString)
            } catch (t: Throwable) {
                null
            }
            if (date != null) {
                if (index > 0) {
                    Log.warn { "Fallback formatter used! Formatter index: $index" }
                }
                return date
            }
        }
        // This is also reached at once when the formats list is empty.
        throw Exception("Could not parse date string: $dateString")
    }
}
