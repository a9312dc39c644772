package fi.selbenix.maggio.reader.model

import android.content.Context

/** The archive variants that the reader can show on this device, the best fitting first. */
object VariantConfigurator {
    @JvmStatic
    fun buildPrioritizedSupportedVariantsList(context: Context): Array<String> =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) arrayOf("tablet", "phone") else arrayOf("phone", "tablet")
}
