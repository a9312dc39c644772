package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The config's share settings, kept as the JSON the server sends (no reader of it here). */
data class ShareConfig(val json: JsonElement)

object ShareConfigDeserializer : JsonDeserializer<ShareConfig> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) = ShareConfig(json)
}
