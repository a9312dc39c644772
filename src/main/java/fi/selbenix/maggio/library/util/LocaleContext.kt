package fi.selbenix.maggio.library.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app's strings in the app's locale. */
class LocaleContext(context: Context, val locale: Locale) {
    /** The app's context in this locale. */
    val context: Context =
        context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(locale) })

    fun getString(resId: Int, vararg formatArgs: Any): String = context.getString(resId, *formatArgs)
}
