package fi.selbenix.maggio.library.util

import android.content.Context
import java.util.Locale

/** Holds the app's LocaleContext, set at app setup with the preferred locale (the default one when none is set). */
object LocaleContextHolder {
    /** Callers name the holder as LocaleContextHolder.INSTANCE, as Java does. */
    val INSTANCE: LocaleContextHolder
        get() = this

    private lateinit var context: LocaleContext

    @get:JvmName("localeContext")
    val localeContext: LocaleContext
        get() = context

    fun getLocaleContext(): LocaleContext = context

    fun configure(context: Context, preferredLocale: Locale?) {
        this.context = LocaleContext(context, preferredLocale ?: Locale.getDefault())
    }
}
