/*
 * Runs a JavaScript snippet given at construction over feed or article JSON, passing the current
 * analytics context as parsed JSON. Each call builds a script that defines the snippet's functions
 * and embeds its inputs as quoted string literals. It evaluates that script in a fresh
 * JavaScriptEngine, which is closed on both success and failure. If the snippet defines no filter
 * or filterArticle function, the script returns the input string itself. Errors, and results that
 * are undefined, null or blank, also fall back to the unchanged input.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.maggio.library.Provider
import org.json.JSONObject

class FeedTransformer(private val feedFilterFunctionJs: String) {

    fun transform(feedJson: String, identifier: String?): String {
        // Without an identifier the filter call is never built, so the feed passes through
        // untransformed.
        if (identifier == null) {
            Log.debug("transform function can't be used, identifier is null")
            return feedJson
        }
        val analyticsContextJson = AnalyticsJsonWrapper(
            (Provider.analyticsContextProvider.get() as AnalyticsContextProvider?)?.analyticsContext()
        ).toString()
        val js = generateMraidJSString(analyticsContextJson, feedJson, identifier)
        val javascriptEngine = JavaScriptEngine()
        val filteredFeedJson: String = try {
            // A null or non-String result makes the cast throw, and the catch turns that into the
            // input fallback.
            javascriptEngine.evaluate(js) as String
        } catch (e: Exception) {
            Log.debug("error using the transform function")
            Log.error(e)
            javascriptEngine.close()
            return feedJson
        }
        javascriptEngine.close()
        return when {
            // The literal strings undefined and null, and blank text, count as no result, so the
            // caller still gets the original JSON.
            filteredFeedJson == "undefined" || "null" == filteredFeedJson || filteredFeedJson.isBlank() -> {
                Log.debug("no results from the transform function")
                feedJson
            }
            else -> {
                filteredFeedJson
            }
        }
    }

    fun transformArticle(json: String): String {
        val analyticsContextJson = AnalyticsJsonWrapper(
            (Provider.analyticsContextProvider.get() as AnalyticsContextProvider?)?.analyticsContext()
        ).toString()
        val js = generateArticleMraidJSString(analyticsContextJson, json)
        val javascriptEngine = JavaScriptEngine()
        val filteredFeedJson: String = try {
            javascriptEngine.evaluate(js) as String
        } catch (e: Exception) {
            Log.debug("error using the transform function")
            Log.error(e)
            javascriptEngine.close()
            return json
        }
        javascriptEngine.close()
        return when {
            filteredFeedJson == "undefined" || "null" == filteredFeedJson || filteredFeedJson.isBlank() -> {
                Log.debug("no results from the transform function")
                json
            }
            else -> {
                filteredFeedJson
            }
        }
    }

    /**
     * feedUrl receives the identifier. JSONObject.quote turns each value into a JS string literal,
     * so quotes or newlines inside the JSON cannot break the script. JSON.parse then rebuilds the
     * objects inside the engine.
     */
    private fun generateMraidJSString(analyticsContext: String, json: String, feedUrl: String): String {
        return """
            $feedFilterFunctionJs
            
            var feedInput = ${JSONObject.quote(json)};

            (typeof filter !== 'undefined') ? JSON.stringify(filter(${JSONObject.quote(feedUrl)}, JSON.parse(feedInput), JSON.parse(${JSONObject.quote(analyticsContext)}))) : feedInput; 
        """
    }

    private fun generateArticleMraidJSString(analyticsContext: String, json: String): String {
        return """
            $feedFilterFunctionJs
            
            var feedInput = ${JSONObject.quote(json)};
            var contextJSON = ${JSONObject.quote(analyticsContext)};

            (typeof filterArticle !== 'undefined') ? JSON.stringify(filterArticle(JSON.parse(feedInput), JSON.parse(contextJSON))) : feedInput;            
        """
    }
}
