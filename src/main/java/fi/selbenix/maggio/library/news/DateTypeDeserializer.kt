package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.ParseException
import java.util.Date

/**
 * Reads the feeds' ISO 8601 dates ("2024-05-02T08:30:00Z", with optional milliseconds and offset)
 * and date-only values ("2024-05-02", midnight local time). Anything else gives null.
 */
class DateTypeDeserializer : JsonDeserializer<Date?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        val text = json?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString ?: return null
        for (pattern in patterns) {
            val format = DateFormatProvider.INSTANCE.dateFormat(pattern)
            try {
                synchronized(format) {
                    format.isLenient = false
                    return format.parse(text)
                }
            } catch (e: ParseException) {
                // Try the next pattern.
            }
        }
        return null
    }

    private companion object {
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
        )
    }
}
