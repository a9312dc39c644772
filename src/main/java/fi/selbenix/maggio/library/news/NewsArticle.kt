package fi.selbenix.maggio.library.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.model.NewsThumbnailCrop
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import java.net.URL
import java.util.Date
import java.util.UUID

/**
 * An article of a section feed, read by Gson from the feed JSON (snake_case keys). Parcelled as
 * its JSON text.
 */
class NewsArticle : NewsItem, Parcelable {

    enum class MeteredPaywallAccess { NO_ACCESS, METERED, FREE }

    @SerializedName("id")
    var id: String = ""

    // The feed's publisher id; feeds without one get a generated id (addPublisherIdToArticles).
    @SerializedName("publisher_id")
    internal var feedPublisherId: String? = null

    // A remote article keeps the id it was fetched by.
    var overriddenPublisherId: String? = null

    val publisherId: String
        get() = overriddenPublisherId ?: feedPublisherId ?: id

    @SerializedName("content_hash")
    var contentHash: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("summary")
    var headlineSummary: String? = null

    @SerializedName("byline")
    var byline: String? = null

    @SerializedName("kicker")
    var kicker: String? = null

    @JvmField
    @SerializedName("date")
    var date: Date? = null

    @SerializedName("updated_date")
    var updatedDate: Date? = null

    @SerializedName("list_layout_style", alternate = ["layout"])
    var layoutStyle: String? = null

    @SerializedName("list_image_url")
    var listImageUrl: String? = null

    @SerializedName("use_raw_list_image_url")
    var useRawListImageUrl: Boolean? = null

    @SerializedName("thumbnail_crop")
    var thumbnailCrop: NewsThumbnailCrop? = null

    @SerializedName("image_crop")
    var imageCrop: NewsImageCrop? = null

    @SerializedName("image_width")
    var imageWidth: Int? = null

    @SerializedName("image_height")
    var imageHeight: Int? = null

    @SerializedName("list_group_title")
    var listGroupTitle: String? = null

    @SerializedName("collection_header_title")
    var collectionTitle: String? = null

    @SerializedName("collection_header_subtitle")
    var collectionSubtitle: String? = null

    @SerializedName("collection_header_icon_asset")
    var collectionIconAsset: String? = null

    @SerializedName("status_label")
    var statusLabel: String? = null

    @SerializedName("status_label_color")
    var statusLabelColorValue: String? = null

    @SerializedName("children")
    var children: List<NewsArticle>? = null

    /** The publisher id of the article this one is a child of (ParentRelationshipKt links them). */
    @SerializedName("parent")
    var parent: String? = null

    fun appendChild(child: NewsArticle) {
        children = children.orEmpty() + child
    }

    @SerializedName("external_browser_url")
    var externalBrowserUrl: URL? = null

    @SerializedName("content_external_url")
    var contentExternalUrl: String? = null

    @SerializedName("content_html_document")
    private var contentHTMLDocument: ByteArray? = null

    @SerializedName("contentless")
    var contentless: Boolean = false

    @SerializedName("swipe_disabled")
    var swipeDisabled: Boolean = false

    @SerializedName("offline_enabled")
    var offlineEnabled: Boolean = false

    @SerializedName("share_link_url")
    var shareLinkUrl: String? = null

    @SerializedName("section_title")
    var sectionTitle: String? = null

    @SerializedName("access_entitlements")
    var accessEntitlements: List<String>? = null

    @SerializedName("metered")
    var metered: Boolean? = null

    @SerializedName("prefers_overlay_paywall")
    var prefersOverlayPaywall: Boolean = false

    // Position in the feed, counted over all articles depth first (addIndexesToArticles).
    var originalIndex: Int = 0

    // The feed this article was read from (NewsFeed stamps it).
    var sourceFeedUrl: String? = null

    // The article's JSON values without its heavy fields (NewsFeedParser).
    var rawValues: Map<String, Any?>? = null

    /** Throws when the id is not a UUID. */
    fun uuid(): UUID = UUID.fromString(id)

    val listLayoutStyleType: NewsListCellLayoutStyle
        get() = when (layoutStyle) {
            "big" -> NewsListCellLayoutStyle.BIG
            "featured" -> NewsListCellLayoutStyle.FEATURED
            "small" -> NewsListCellLayoutStyle.SMALL
            "small_group_item" -> NewsListCellLayoutStyle.SMALL_GROUP_ITEM
            "full_width_text" -> NewsListCellLayoutStyle.FULL_WIDTH_TEXT
            "carousel_card" -> NewsListCellLayoutStyle.CAROUSEL_CARD
            "none" -> NewsListCellLayoutStyle.NONE
            else -> NewsListCellLayoutStyle.UNRECOGNIZED
        }

    val meteredPaywallAccess: MeteredPaywallAccess
        get() = when {
            accessEntitlements.isNullOrEmpty() -> MeteredPaywallAccess.FREE
            metered == true -> MeteredPaywallAccess.METERED
            else -> MeteredPaywallAccess.NO_ACCESS
        }

    fun statusLabelColor(): String? = statusLabelColorValue

    fun clearContentHTMLDocument() {
        contentHTMLDocument = null
    }

    fun isContentless(): Boolean = contentless

    /** An article whose content is an external page cannot be read offline. */
    fun shouldBeLoadedFromExternalUrl(): Boolean = contentExternalUrl != null

    override fun getItemType(): NewsItem.NewsItemType = NewsItem.NewsItemType.ARTICLE

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(parcelGson.toJson(this))
    }

    class Creator : Parcelable.Creator<NewsArticle> {
        override fun createFromParcel(parcel: Parcel): NewsArticle =
            parcelGson.fromJson(parcel.readString(), NewsArticle::class.java)

        override fun newArray(size: Int): Array<NewsArticle?> = arrayOfNulls(size)
    }

    companion object {
        private val parcelGson = Gson()

        @JvmField val CREATOR: Parcelable.Creator<NewsArticle> = Creator()
    }
}

/** Numbers the articles and their children depth first with one counter. */
internal fun addIndexesToArticles(items: List<NewsItem>) {
    var index = 0
    fun visit(articles: List<NewsArticle>) {
        for (article in articles) {
            article.originalIndex = index++
            article.children?.let(::visit)
        }
    }
    visit(items.filterIsInstance<NewsArticle>())
}

/** Gives every article without a publisher id, children included, a generated one. */
internal fun addPublisherIdToArticles(items: List<NewsItem>, publisherIdGenerator: () -> String) {
    fun visit(articles: List<NewsArticle>) {
        for (article in articles) {
            if (article.feedPublisherId == null) article.feedPublisherId = publisherIdGenerator()
            article.children?.let(::visit)
        }
    }
    visit(items.filterIsInstance<NewsArticle>())
}
