/*
 * Gson deserializer that reads a CSS-style hex color string, with or without a leading '#', into
 * an Android color int. Any failure, including non-string JSON, is logged and yields null instead
 * of throwing.
 */
package fi.selbenix.maggio.library.io

import android.graphics.Color
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.Log
import java.lang.reflect.Type

class ColorIntDeserializer : JsonDeserializer<Int> {
    override fun deserialize(
        json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
    ): Int? {
        return try {
            val cssString = json.asString!!
            // For example, "ff0000" becomes "#ff0000", while "#ff0000" is used as given.
            val colorString = if (cssString.startsWith("#")) {
                cssString
            } else {
                "#$cssString"
            }

            Color.parseColor(colorString)
        } catch (e: Throwable) {
            Log.warn(e)
            null
        }
    }
}
