package fi.selbenix.maggio.library

import android.content.Context
import fi.selbenix.common.RAssert

/** Settings of this deployment of the app. */
object LibraryDeployment {
    /** The Sentry DSN; this deployment reports to no Sentry project, so it is empty (Sentry stays off). */
    @JvmStatic
    fun getSentryId(context: Context): String = ""

    /** A release deployment: failed assertions are reported, not thrown. */
    @JvmStatic
    fun setAssertDebugMode() {
        RAssert.INSTANCE.hardAssertionsEnabled = false
    }
}
