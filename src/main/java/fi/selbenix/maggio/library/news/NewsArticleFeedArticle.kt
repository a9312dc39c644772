package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import java.util.Date
import java.util.UUID

/**
 * A full article as downloaded from the remote articles base URL (NewsNetworking), with its HTML,
 * photo galleries and assets. Gson reads it with the same snake_case keys as the feed articles.
 */
class NewsArticleFeedArticle {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("publisher_id")
    var publisherId: String = ""

    @SerializedName("content_hash")
    var contentHash: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("date")
    var date: Date? = null

    @SerializedName("updated_date")
    var updatedDate: Date? = null

    @SerializedName("share_link_url")
    var shareLinkUrl: String? = null

    @SerializedName("section_title")
    var sectionTitle: String? = null

    @SerializedName("photos")
    var photoGalleries: List<List<NewsPhoto>>? = null

    @SerializedName("assets")
    var assets: List<NewsAsset>? = null

    @SerializedName("content_html_document")
    var contentHTMLDocument: String? = null

    @SerializedName("access_entitlements")
    var accessEntitlements: List<String>? = null

    @SerializedName("metered")
    var metered: Boolean? = null

    @SerializedName("prefers_overlay_paywall")
    var prefersOverlayPaywall: Boolean = false

    // The article's JSON values (NewsNetworking.parseArticle).
    var rawValues: Map<String, Any?>? = null

    /** Throws when the id is not a UUID. */
    fun uuid(): UUID = UUID.fromString(id)

    /** The list form of this article, without its content. */
    fun makeArticle(): NewsArticle = NewsArticle().also {
        it.id = id
        it.feedPublisherId = publisherId
        it.contentHash = contentHash
        it.title = title
        it.date = date
        it.updatedDate = updatedDate
        it.shareLinkUrl = shareLinkUrl
        it.sectionTitle = sectionTitle
        it.accessEntitlements = accessEntitlements
        it.metered = metered
        it.prefersOverlayPaywall = prefersOverlayPaywall
        it.rawValues = rawValues
    }
}
