package fi.selbenix.maggio.library.util

import android.content.Context
import java.util.Locale

/** Holds the app's LocaleContext, set at app setup with the preferred locale (the default one when none is set). */
object LocaleContextHolder {
    lateinit var localeContext: LocaleContext
        private set

    fun configure(context: Context, preferredLocale: Locale?) {
        localeContext = LocaleContext(context, preferredLocale ?: Locale.getDefault())
    }
}
