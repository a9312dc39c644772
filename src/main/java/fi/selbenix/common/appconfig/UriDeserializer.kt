/*
 * Lets Gson read JSON strings as Android Uri values. Uri.parse does not validate, so malformed
 * text still yields a Uri.
 */
package fi.selbenix.common.appconfig

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

object UriDeserializer : JsonDeserializer<Uri> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Uri =
        Uri.parse(json.asString)
}
