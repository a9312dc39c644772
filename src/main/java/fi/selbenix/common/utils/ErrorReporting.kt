package fi.selbenix.common.utils

/** Where breadcrumbs and error reports go; the host configures one in [RichieErrorReporting]. */
interface ErrorReporting {
    fun addBreadcrumb(message: String)
    fun sendErrorReport(throwable: Throwable)
    fun sendErrorReport(throwable: Throwable, contextualMessage: String?, extra: Any?)
    fun sendErrorReport(message: String)
    fun sendErrorReport(message: String, extraInformationKey: String?, extraInformationAttributes: Any?)
}
