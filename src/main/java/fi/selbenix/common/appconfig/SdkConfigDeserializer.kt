package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads an SDK's config from the app config object, or from its object under [nestedConfigKey].
 * The nested object gets the top level's "richie_app_id" unless it has its own. Anything but an
 * object is refused.
 */
class SdkConfigDeserializer<T : SdkConfig>(
    private val configClass: Class<out T>,
    private val nestedConfigKey: String?,
) : JsonDeserializer<T> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        if (!json.isJsonObject) throw JsonParseException("App config is not a JSON object")
        val root = json.asJsonObject
        val config = nestedConfigKey?.let { key ->
            val nested = root.get(key)
            if (nested == null || !nested.isJsonObject) throw JsonParseException("App config has no \"$key\" object")
            nested.asJsonObject.deepCopy().apply {
                if (!has(APP_ID) && root.has(APP_ID)) add(APP_ID, root.get(APP_ID))
            }
        } ?: root
        return GsonProvider.defaultGson.fromJson(config, configClass)
    }

    private companion object {
        const val APP_ID = "richie_app_id"
    }
}
