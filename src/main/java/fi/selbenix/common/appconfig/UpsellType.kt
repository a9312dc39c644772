package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The config's upsell type, kept as the string the server sends (no reader of it here). */
data class UpsellType(val name: String)

object UpsellTypeDeserializer : JsonDeserializer<UpsellType> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) = UpsellType(json.asString)
}
