/*
 * Persists one feed's raw response and etag as a JSON object in a cache file, plus a sibling
 * transformed file whose absolute path is stored on the feed. load reads on the filesystem
 * executor and reports back on a caller-given executor, while save updates memory and writes both
 * files on the calling thread. cachedFeed and cachedResponseEtag hold whatever the most recent
 * load or save set.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log

import java.io.File
import java.util.concurrent.Executor

class NewsFeedCache internal constructor(
    private val feedUrl: String,
    private val cacheFilePath: String,
    private val fsExecutor: Executor,
    private val feedTransformer: FeedTransformer?,
    private val feedId: String?
) {

    var cachedFeed: NewsFeed? = null

    var cachedResponseEtag: String? = null

    private fun transformedFilePath() = "$cacheFilePath-transformed"

    /**
     * completion runs even when the file is missing or parsing fails, so callers must check
     * cachedFeed for null.
     */
    fun load(callbackExecutor: Executor, completion: () -> Unit) {
        fsExecutor.execute {
            val cacheContents = Helpers.loadStringFromDisk(File(cacheFilePath))
            if (cacheContents != null) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val rootObject: HashMap<String, String> = Gson().fromJson(cacheContents, HashMap::class.java) as HashMap<String, String>
                    cachedResponseEtag = rootObject["etag_key"]
                    val responseString = rootObject["response_key"]
                    // The current transformer is reapplied on every load; the raw response is used
                    // when there is no transformer or it returns null.
                    val transformedResponse: String? = responseString?.let { feedTransformer?.transform(it, feedId) } ?: responseString
                    val transformedFile = File(transformedFilePath())
                    if (transformedResponse != null && !Helpers.saveStringToDisk(transformedFile, transformedResponse)) {
                        Log.debug("Error saving feed transformed file")
                    }
                    // Parsing receives null when response_key is absent; url and contentFilePath
                    // are overwritten, and any exception is only logged.
                    cachedFeed = NewsFeedParser.parseNewsFeed(transformedResponse).copy(url = feedUrl, contentFilePath = transformedFile.absolutePath)
                } catch (e: Exception) {
                    Log.warn(e.toString())
                }
            }

            callbackExecutor.execute { completion() }
        }
    }

    fun save(feed: NewsFeed, responseString: String, transformedString: String, cachedResponseEtag: String?): NewsFeed {
        val contentFile = File(transformedFilePath())
        val newFeed = feed.copy(url = feedUrl, contentFilePath = contentFile.absolutePath)
        cachedFeed = newFeed
        this.cachedResponseEtag = cachedResponseEtag

        val rootObject: Map<String, String?> = mapOf(
            "response_key" to responseString,
            "etag_key" to cachedResponseEtag
        )
        // Gson's default null handling drops a null etag, so load reads etag_key back as null.
        val cacheString = Gson().toJson(rootObject, HashMap::class.java)

        File(cacheFilePath).apply {
            // Creates the cache directory; the transformed file shares it because its path only
            // appends a suffix.
            parentFile?.mkdirs()
            if (!Helpers.saveStringToDisk(this, cacheString)) {
                Log.debug("Error saving feed cache file")
            }
        }
        if (!Helpers.saveStringToDisk(contentFile, transformedString)) {
            Log.debug("Error saving feed transformed file")
        }
        return newFeed
    }
}
