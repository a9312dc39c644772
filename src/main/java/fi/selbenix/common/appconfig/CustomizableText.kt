package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A text of the config that the server may customize: a plain string. */
data class CustomizableText(val text: String)

object CustomizableTextDeserializer : JsonDeserializer<CustomizableText> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) = CustomizableText(json.asString)
}
