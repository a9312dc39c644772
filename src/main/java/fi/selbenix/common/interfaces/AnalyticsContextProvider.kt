package fi.selbenix.common.interfaces

/** Gives the analytics context (identifiers, session, attributes) that pages and feed scripts get. */
interface AnalyticsContextProvider {
    fun analyticsContext(): Map<String, Any>
}
