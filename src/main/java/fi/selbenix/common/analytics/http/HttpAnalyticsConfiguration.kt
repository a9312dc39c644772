package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName

/**
 * The app config's analytics section: where events are posted and how their body is built (a
 * mustache template), and the external analytics services to start.
 */
data class HttpAnalyticsConfiguration internal constructor(
    @SerializedName("url") val url: String?,
    @SerializedName("body_template") val bodyTemplate: String?,
    @SerializedName("headers") val headers: Map<String, String>?,
    @SerializedName("bound_parameters") val boundParameters: List<BoundParameter>?,
    @SerializedName("consent_key_attributes") internal val consentKeyAttributes: List<ConsentKeyAttributes>?,
    @SerializedName("external") val external: Map<String, Map<String, Any>>?
)
