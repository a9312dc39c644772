/*
 * Runs a JavaScript merge function over the article lists of several feed JSON strings and returns
 * the merged feed as a JSON string, or null on any failure.
 */
package fi.selbenix.maggio.library.localnews

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapperArray
import fi.selbenix.common.javascript.JavaScriptEngine
import java.util.HashMap

internal class LocalNewsFeedsMerger(
        private val functionProvider: () -> String?
) {
    fun merge(feeds: List<String>): String? {
        if (feeds.isEmpty()) {
            return null
        }

        // The supplied source must define a global merge function, because the script below calls
        // merge(feeds).
        val functionStringLiteral = functionProvider() ?: return null

        val jsEngine = JavaScriptEngine()
        // Unparseable feeds are logged and skipped, and parsed feeds without an articles list are
        // dropped, so the script may see fewer feeds than were given.
        val feedsList = feeds.mapNotNull {
            try {
                return@mapNotNull ObjectMapper().readValue(it, HashMap::class.java) as? Map<String, Any?>
            } catch (t: Throwable) {
                Log.warn(t)
                return@mapNotNull null
            }
        }.mapNotNull {
            it["articles"] as? List<Map<String, Any?>>
        }

        // Runs the merge function over the article lists of all feeds and serializes the result
        val stringLiteral =
                """
            $functionStringLiteral

            var feeds = ${AnalyticsJsonWrapperArray(feedsList)}

            var mergedFeed = { "articles" : merge(feeds) }

            JSON.stringify(mergedFeed)
        
        """

        val jsonFeed = try {
            // A result that is not a String fails the cast and is handled like an evaluation
            // error; the engine is closed on both paths.
            jsEngine.evaluate(stringLiteral) as String
        } catch (e: Exception) {
            Log.error(e)
            jsEngine.close()
            return null
        }
        jsEngine.close()

        if (jsonFeed == "undefined" || jsonFeed == "null" || jsonFeed.isBlank()) {
            return null
        }

        return jsonFeed
    }
}
