/*
 * Holds the app's remote configuration as parsed from JSON, with each field bound to its JSON key
 * by a Gson SerializedName annotation. The content URL, book prefix URL and composition list are
 * declared non-null, while every other setting is nullable and may be absent. The class implements
 * SdkConfig by overriding richieAppId. Two private raw fields are exposed only through derived
 * getters: one checks whether the editions settings are complete, and one turns an optional
 * billing flag into a plain Boolean.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import java.net.URL

/**
 * Gson fills these fields by reflection rather than by calling this constructor, so the non-null
 * types are not checked when a key is missing from the JSON. Code reading appContentUrl,
 * bookPrefixUrl or appContentCompositions relies on the JSON always supplying those keys. As a
 * data class, equality and copy cover every constructor field, including the private ones.
 */
public data class BooksConfig(@SerializedName("richie_app_id") public override val richieAppId: String?,
                            @SerializedName("app_content_url") public val appContentUrl: URL,
                            @SerializedName("app_content_slim_url") public val appContentSlimUrl: URL?,
                            @SerializedName("app_content_compositions") public val appContentCompositions: List<String>,
                            @SerializedName("book_prefix_url") public val bookPrefixUrl: URL,
                            @SerializedName("book_access_prefix_url") public val bookAccessPrefixUrl: URL?,
                            @SerializedName("album_prefix_url") public val albumPrefixUrl: URL?,
                            @SerializedName("album_access_prefix_url") public val albumAccessPrefixUrl: URL?,
                            @SerializedName("playlist_prefix_url") public val playlistPrefixUrl: URL?,
                            @SerializedName("podcast_prefix_url") public val podcastPrefixUrl: URL?,
                            @SerializedName("alert") public val alert: AlertDescription?,
                            @SerializedName("ratings_prefix_url") public val ratingsPrefixUrl: URL?,
                            @SerializedName("reading_list_sync_url") public val readingListSyncUrl: URL?,
                            @SerializedName("reading_position_sync_url") public val readingPositionSyncUrl: URL?,
                            @SerializedName("read_books_list_sync_url") public val readBooksListSyncUrl: URL?,
                            @SerializedName("customer_recommendations_url") public val customerRecommendationUrl: URL?,
                            @SerializedName("product_recommendations_url") public val productRecommendationUrl: URL?,
                            @SerializedName("playlists_sync_url") public val playlistsSyncUrl: URL?,
                            @SerializedName("track_metadata_url") public val trackMetadataUrl: URL?,
                            @SerializedName("composition_prefix_url") public val compositionPrefixUrl: URL?,
                            @SerializedName("push_notifications_configuration") public val pushNotificationConfig: PushNotificationsConfiguration?,
                            @SerializedName("entitlements_worker_url") public val entitlementsWorkerUrl: URL?,
                            @SerializedName("privacy_policy_url") public val privacyPolicyUrl: URL?,
                            @SerializedName("terms_of_use_url") public val termsOfUseUrl: URL?,
                            @SerializedName("feedback_url") public val feedbackUrl: URL?,
                            @SerializedName("web_forgot_password_url") public val forgotPasswordUrl: URL?,
                            @SerializedName("manage_account_url") public val manageAccountUrl: URL?,
                            @SerializedName("faq_url") public val faqUrl: URL?,
                            @SerializedName("emailverify_prefix_url") public val emailverifyPrefixUrl: URL?,
                            @SerializedName("access_token_verify_url") public val accessTokenVerifyUrl: URL?,
                            @SerializedName("contact_url") public val contactUrl: URL?,
                            @SerializedName("analytics_configuration") public val analyticsConfig: HttpAnalyticsConfiguration?,
                            @SerializedName("remote_reporting") public val remoteReporting: Collection<RemoteReporting>?,
                            @SerializedName("editions_issue_list_url_template") private val editionsIssueListUrlTemplate: String?,
                            @SerializedName("editions_orgs") private val editionsOrgs: List<String>?,
                            @SerializedName("send_audio_billing_events") private val _sendAudioBillingEvents: Boolean?) : SdkConfig {
    // Is true only when both private editions fields are non-null. For example, a template with no
    // editions_orgs key gives false. An empty orgs list still counts as present, so callers that
    // need at least one organisation must check that themselves.
    val hasRequiredEditionsProperties: Boolean
        get() = editionsIssueListUrlTemplate != null && editionsOrgs != null
    // A missing key and an explicit JSON null both become null in the backing field, and both read
    // as false here. Only an explicit true in the configuration turns billing events on.
    val sendAudioBillingEvents: Boolean
        get() = _sendAudioBillingEvents ?: false
}
