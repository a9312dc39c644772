package fi.selbenix.maggio.library.util

import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import org.json.JSONObject

/**
 * Parses a link with the app config's universal link script. The script defines
 * `parseUniversalLink(url)`, which returns an object whose `type` is "article" (`id`), "section"
 * (`tab_id`), "section_url" (`path`, `params`), "edition" (`id`, `page`) or "section_asset" (`name`),
 * or null for a link it does not know.
 */
internal class UniversalLinkParser(private val parserJs: String) {
    private var engine: JavaScriptEngine? = null

    @Synchronized
    fun parse(url: String): UniversalLinkParserResult {
        val result = try {
            val js = engine ?: JavaScriptEngine().also {
                try { it.evaluate(parserJs) } catch (t: Throwable) { it.close(); throw t }
                engine = it
            }
            js.evaluate("JSON.stringify(parseUniversalLink(${JSONObject.quote(url)}))") as? String
        } catch (e: Exception) {
            Log.warn("Universal link parser failed", e)
            null
        }
        val json = result?.takeIf { it != "null" && it != "undefined" }?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?: return UniversalLinkParserResult.None
        return runCatching { when (json.optString("type")) {
            "article" -> UniversalLinkParserResult.Article(json.getString("id"))
            "section" -> UniversalLinkParserResult.SectionFront(json.getString("tab_id"))
            "section_url" -> UniversalLinkParserResult.SectionFrontUrl(json.getString("path"),
                json.optJSONObject("params")?.let { p -> p.keys().asSequence().associateWith { p.get(it) } } ?: emptyMap())
            "edition" -> UniversalLinkParserResult.Edition(json.getString("id"), json.optInt("page", 0))
            "section_asset" -> UniversalLinkParserResult.SectionAsset(json.getString("name"))
            else -> UniversalLinkParserResult.None
        } }.getOrDefault(UniversalLinkParserResult.None)
    }

    /** Closes the script engine; a later parse starts a new one. */
    @Synchronized
    fun invalidate() {
        engine?.close()
        engine = null
    }
}
