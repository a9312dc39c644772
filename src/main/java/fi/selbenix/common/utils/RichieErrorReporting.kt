/*
 * Forwards breadcrumbs and error reports to one reporter set through configure; until then, each
 * call only logs that no reporter is set and drops the report. Breadcrumbs are also logged at
 * debug level, and a null extra information key on message reports is sent as "Context".
 */
package fi.selbenix.common.utils

import fi.selbenix.common.Log

object RichieErrorReporting : ErrorReporting {
    private var errorReporter: ErrorReporting? = null

    override fun addBreadcrumb(message: String) {
        Log.debug { message }
        reporter()?.addBreadcrumb(message)
    }

    /**
     * Only the first reporter is kept; any later call leaves it in place and just logs.
     */
    fun configure(reporter: ErrorReporting) {
        if (errorReporter != null) {
            Log.info { "Error reporter has been set." }
        } else {
            errorReporter = reporter
        }
    }

    override fun sendErrorReport(throwable: Throwable) = sendErrorReport(throwable, "Context", null)

    override fun sendErrorReport(throwable: Throwable, contextualMessage: String?, extra: Any?) {
        // A null context becomes "Context", so the reporter never receives a null context.
        reporter()?.sendErrorReport(throwable, contextualMessage ?: "Context", extra)
    }

    override fun sendErrorReport(message: String) = sendErrorReport(message, "Context", null)

    override fun sendErrorReport(message: String, extraInformationKey: String?, extraInformationAttributes: Any?) {
        reporter()?.sendErrorReport(message, extraInformationKey ?: "Context", extraInformationAttributes)
    }

    private fun reporter(): ErrorReporting? = errorReporter.also { if (it == null) Log.info { "Error reporter not set." } }
}
