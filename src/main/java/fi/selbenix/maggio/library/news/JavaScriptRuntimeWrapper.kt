/*
 * Hosts a JavaScript engine for news-processing scripts and gives those scripts a synchronous
 * fetch function. During construction, an anonymous fetch interface is bound in the engine as
 * fetchObject, and a global JavaScript fetch wrapper calls it. Each fetch opens a Cronet
 * connection on a new thread and adds a Bearer token when a matching configured feed asks for one.
 * The result comes back to the calling thread as a JSON string through a blocking queue. Host
 * values reach scripts as globals through setJSContextObject.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.io.model.AppConfig
import org.chromium.net.CronetEngine
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.LinkedBlockingQueue

/**
 * Wrapper for the [JavaScriptEngine].
 *
 * Provides the JavaScript evaluation engine for news code.
 *
 * Also provides access to the entitlements provider.
 *
 * News processing JavaScript code can access contents of other news sections
 * through the `fetch` function. The wrapper takes care of entitlements for
 * relevant urls and handles errors.
 */
class JavaScriptRuntimeWrapper(
    private val config: AppConfig,
    private val cronetEngine: CronetEngine,
) {
    private val jsEngine: JavaScriptEngine = JavaScriptEngine()
    /**
     * Assigned in init, where the same instance is also bound into the engine.
     */
    val customFetchInterface: CustomFetchInterface

    fun getEntitlementsProvider(): EntitlementsProvider? {
        return Provider.entitlementsProvider.get()
    }

    fun evaluateScript(script: String): Any? {
        return jsEngine.evaluate(script)
    }

    fun getJsEngine(): JavaScriptEngine {
        return jsEngine
    }

    fun setJSContextObject(ob: Any, key: String) {
        // Quoting turns the text into a JavaScript string literal, and JSON.parse rebuilds it
        // there, so ob.toString() must produce valid JSON, as a JSONObject does. The key is
        // inserted unquoted and must be a valid identifier.
        jsEngine.evaluate("var $key = JSON.parse(${JSONObject.quote(ob.toString())});")
    }

    init {
        customFetchInterface = object : CustomFetchInterface {
            // If we want to send an authorization header for this URL, we need to know if
            // 1. the source has auth setting true
            // 2. we have an entitlement
            private fun authHeader(url: URL): String? {
                val tabConfigurations = config.tabConfigurations
                // This base URL is parsed outside any catch, so a malformed value throws and is
                // reported through customFetch's error JSON.
                val sectionBaseUrl = config.newsConfig?.sectionBaseUrl?.let { URL(it) }

                // The first tab whose feed URL matches wins. If no tab matches, no header is sent.
                val configuration =
                    tabConfigurations.find { tabConfiguration ->
                        val newsFeedConfig = tabConfiguration.newsFeedConfig ?: return@find false
                        // A relative feed URL does not parse alone; it is resolved against the
                        // section base URL. URLs are compared as text.
                        val newsFeedUrl = try {
                            URL(newsFeedConfig.url)
                        } catch (e: MalformedURLException) {
                            null
                        }

                        return@find if (newsFeedUrl != null) {
                            url.toString() == newsFeedUrl.toString()
                        } else {
                            if (sectionBaseUrl == null) {
                                return@find false
                            }
                            val fullUrl = URL(sectionBaseUrl, newsFeedConfig.url)
                            return@find fullUrl.toString() == url.toString()
                        }
                    } ?: return null

                if (!configuration.newsFeedConfig.sendAuthorizationHeader) {
                    return null
                }

                // The token is read from the shared provider on every request, so a newer token is
                // picked up without rebuilding this wrapper.
                val jwt = getEntitlementsProvider()?.jwt
                return if (jwt == null) {
                    Log.warn("URL $url requires authorization header but we don't have a token")
                    null
                } else {
                    "Bearer $jwt"
                }
            }

            private fun connectionFromURL(url: URL): HttpURLConnection {
                val connection = cronetEngine.openConnection(url) as HttpURLConnection
                authHeader(url)?.also {
                    connection.setRequestProperty("Authorization", it)
                }
                connection.useCaches = true
                // The connection is connected here, so callers can read the stream and the
                // response code straight away.
                connection.connect()

                return connection
            }

            @Suppress("SwallowedException")
            override fun customFetch(urlString: String): String {
                // Fetch on another thread, and then use a LinkedBlockingQueue to accept
                // the end result on the current thread again
                val queue = LinkedBlockingQueue<String>()

                // A new thread is started for each call. Because every Exception is caught below,
                // each failure still puts exactly one string on the queue.
                val fetchOnOtherThread = Thread {
                    val result =
                        try {
                            val url = URL(urlString)
                            val connection = connectionFromURL(url)

                            val body = downloadString(connection)
                            // The body is read before the status. A success gives
                            // {"response":{"status":200,"body":"..."}}, and a failure gives
                            // {"errorDescription":"..."}.
                            val map =
                                mapOf<String, Any>(
                                    "response" to mapOf("status" to connection.responseCode, "body" to body),
                                )
                            Gson().toJson(map)
                        } catch (error: Exception) {
                            Log.error(error)
                            val json =
                                Gson().toJson(
                                    mapOf<String, Any>(
                                        "errorDescription" to error.toString(),
                                    ),
                                )
                            Log.warn("Error response from fetch: $json")
                            json
                        }

                    queue.add(result)
                }
                fetchOnOtherThread.start()

                // This blocks the script's thread with no timeout until the worker adds its
                // result.
                return queue.take()
            }

            private fun downloadString(connection: HttpURLConnection): String {
                val outputStream = ByteArrayOutputStream()
                NewsNetworkingKt.download(connection.inputStream, outputStream)
                // Bytes are decoded as UTF-8 whatever charset the server declares.
                return String(outputStream.toByteArray(), StandardCharsets.UTF_8)
            }
        }
        // The object must be bound before the wrapper below is evaluated. Scripts get a JSON
        // string back and must parse it themselves.
        jsEngine.set("fetchObject", CustomFetchInterface::class.java, customFetchInterface)
        jsEngine.evaluate(
            "var fetch = function(url) {\n" +
                "                return fetchObject.customFetch(url);\n" +
                "            }",
        )
    }
}
