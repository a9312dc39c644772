package fi.selbenix.common.appconfig

/** An event used to decide processing. */
public data class RemoteReportingEvent(
    val service: String,
    val message: String,
    val context: Any?,
)
