/*
 * Supplies one shared Gson instance with custom deserializers for config types that need special
 * parsing.
 */
package fi.selbenix.common.appconfig

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    /**
     * Built on first access and then reused; lazy is synchronized by default, so all threads get
     * one instance.
     */
    val defaultGson: Gson by lazy {
        // Each adapter covers only its exact registered type, not subclasses.
        GsonBuilder()
                .registerTypeAdapter(Uri::class.java, UriDeserializer)
                .registerTypeAdapter(UpsellType::class.java, UpsellTypeDeserializer)
                .registerTypeAdapter(ShareConfig::class.java, ShareConfigDeserializer)
                .registerTypeAdapter(CustomizableText::class.java, CustomizableTextDeserializer)
                .create()
    }
}
