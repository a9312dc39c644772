/*
 * Builds the localhost HTTP URLs under which article pages and app assets are served on a given
 * port. Every URL starts with prefix; article URLs add the encoded publisher ID and content hash
 * as path segments, and asset URLs end in app-assets/ under either global/ or an article URL.
 */
package fi.selbenix.maggio.library.news

import java.net.URI

object NewsArticleHttpUrlFactory {
    /**
     * The URI is joined through its string form, not resolved against the assets base.
     */
    fun appAsset(port: Int, path: URI, publicationName: String? = null): String =
        appAssets(port, publicationName) + path

    fun appAssets(port: Int, publicationName: String? = null): String = buildString {
        append(prefix(port))
        append("global/")
        if (publicationName != null) append(publicationName)
        append("app-assets/")
    }

    fun appAsset(port: Int, path: String): String =
        appAssets(port) + path

    fun articleUrl(port: Int, article: NewsArticle) = articleUrl(
        port,
        publisherId = article.publisherId,
        contentHash = article.contentHash
    )
    fun articleUrl(port: Int, publisherId: String, contentHash: String?): String {
        val encodedPublisherId: String = NewsArticleHttpServer.encode(publisherId)
        val encodedContentHash: String = if (contentHash != null) {
            NewsArticleHttpServer.encode(contentHash)
        } else {
            "_"
        }

        return buildString {
            append(prefix(port))
            append(encodedPublisherId)
            append("/")
            append(encodedContentHash)
            append("/")
        }
    }

    fun articleAssets(port: Int, publisherId: String, contentHash: String?, publicationName: String? = null): String = buildString {
        append(articleUrl(port, publisherId, contentHash))
        if(publicationName != null) {
            append(publicationName)
        }
        append("app-assets/")
    }

    /**
     * The trailing slash lets callers append path segments directly.
     */
    fun prefix(port: Int) = "http://localhost:$port/"
}
