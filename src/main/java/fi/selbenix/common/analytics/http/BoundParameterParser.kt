package fi.selbenix.common.analytics.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/** Reads a bound parameter of the analytics configuration; one that is not understood is an error. */
class BoundParameterParser : JsonDeserializer<BoundParameter> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): BoundParameter =
        (if (json.isJsonObject) BoundParameterConsent.fromConfig(json.asJsonObject) else null)
            ?: throw JsonParseException("Unknown bound parameter: $json")
}
