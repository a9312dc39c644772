/*
 * Holds the editions settings that Gson reads from JSON, with each property bound to the
 * snake_case key named in its SerializedName annotation.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import java.net.URL

/**
 * Gson fills a data class like this by reflection, not through its constructor, so a missing key
 * leaves even the non-null editionsIssueMetadataUrl null. Every other property is nullable, so
 * callers must handle absent values. The class also serves as an SdkConfig.
 */
data class EditionsConfig(

    @SerializedName("epaper_ad_placement_mode") val epaperAdPlacementMode: String?,

    @SerializedName("richie_app_id") override val richieAppId: String?,

    @SerializedName("key")
    val key: String?,

    @SerializedName("iv")
    val iv: String?,

    @SerializedName("editions_issue_metadata_url")
    val editionsIssueMetadataUrl: URL,

    @SerializedName("editions_issue_list_url")
    val editionsIssueListUrl: URL?,

    @SerializedName("editions_issue_list_url_template")
    val editionsIssueListUrlTemplate: String?,

    @SerializedName("editions_orgs")
    val editionsOrgs: List<String>?,

    @SerializedName("editions_enable_crosswords")
    val enableCrosswords: Boolean?,

    @SerializedName("analytics_include_pageview_duration")
    val analyticsIncludePageviewDuration: Boolean?,

    @SerializedName("editions_analytics_configuration")
    val analyticsConfig: HttpAnalyticsConfiguration?
) : SdkConfig
