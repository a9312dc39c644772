/*
 * Presents a NewsArticle to expression evaluation as a namespace: get maps fixed names to article
 * fields and sends any other name to the article's rawValues map. Nested data stays reachable:
 * "children" wraps each child in a new wrapper (or gives an empty list), "raw" returns a
 * MapNamespace built once over rawValues, and "metered_paywall" wraps the paywall access.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsImageCrop

class EvaluationNamespaceArticleWrapper(
    val article: NewsArticle,
) : EvaluationNamespace {

    /**
     * Only logs; with null rawValues, "raw" and every name not listed in get resolve to null.
     */
    init {
        if (article.rawValues == null) {
            Log.warn("Article `rawValues` is null")
        }
    }

    private val rawValuesNamespace by lazy {
        article.rawValues?.let {
            MapNamespace(it)
        }
    }

    /**
     * A rawValues key that matches one of the fixed names here is reachable only through "raw".
     */
    override fun get(name: String): Any? =
        when (name) {
            "title" -> article.title
            "summary", "lead" -> article.headlineSummary
            "byline" -> article.byline
            "date" -> article.date
            "kicker" -> article.kicker
            "image_url" -> {
                val imageCrop = article.thumbnailCrop

                // With no thumbnail crop, or with useRawListImageUrl true, the list image URL is
                // returned as is; a null flag counts as false.
                if (imageCrop != null) {
                    ((
                        if (article.useRawListImageUrl ?: false) {
                            article.listImageUrl
                        } else {
                            // If this centred URL comes out null, the outer elvis falls back to
                            // the plain list image URL.
                            article.listImageUrl?.let {
                                ScaledImageUrlProvider.centeredImageUrl(
                                    imageUrl = it,
                                    centerX = imageCrop.centerX,
                                    centerY = imageCrop.centerY,
                                )
                            }
                        }
                        ) ?: article.listImageUrl)
                } else {
                    article.listImageUrl
                }
            }

            "image_height" -> article.imageHeight
            "image_width" -> article.imageWidth
            "list_group_title" -> article.listGroupTitle

            "image_crop" -> {
                // As an expression, this when must cover every NewsImageCrop constant plus null to
                // compile.
                when (article.imageCrop) {
                    NewsImageCrop.CIRCLE -> "circle"
                    null -> "none"
                }
            }

            "children" -> {
                (article.children)?.map { EvaluationNamespaceArticleWrapper(it) }
                    ?: listOf<EvaluationNamespaceArticleWrapper>()
            }

            "raw" -> rawValuesNamespace

            "publisherID" -> article.publisherId

            "collection_header_subtitle" -> article.collectionSubtitle
            "collection_header_title" -> article.collectionTitle
            "collection_header_icon_asset" -> article.collectionIconAsset

            "list_layout_style" -> article.layoutStyle

            "status_label" -> article.statusLabel
            "status_label_color" -> article.statusLabelColor()

            "metered_paywall" -> EvaluationNamespaceMeteredPaywallAccessWrapper(article.meteredPaywallAccess)

            else -> article.rawValues?.get(name)
        }
}
