/*
 * Supplies batches of news article sequence members by running a script in a JavaScript runtime.
 * On construction, a coroutine builds an init context from the app config, publisher, navigation
 * source and an optional section feed read from disk, hands it to the runtime as a JSON object,
 * then evaluates the script. nextBatch waits for that job, calls the script's nextBatch function
 * and parses the JSON string it returns into members with Gson. Script errors and non-string
 * results are logged and give an empty list.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.ui.NavigationSource
import java.io.File
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [NewsArticleSequenceSource] that gets its next batches from an ASJS script.
 */
class NewsArticleSequenceJavaScriptSource(
    val asjs: String,
    val config: AppConfig,
    val javaScriptRuntimeWrapper: JavaScriptRuntimeWrapper,
    val navigationSource: NavigationSource,
    publisherId: String,
    contentHash: String?,
    val sectionFeedUrl: String?,
    val sectionFeedJsonPath: String?,
    val sectionFeedArticleIndex: Int?,
    val analyticsContext: Map<String, Any>,
    scope: CoroutineScope,
    shouldDisableSwiper: Boolean,
) : NewsArticleSequenceSource {
    // Only required to be initialized before the first batch can be requested, so we can
    // initialize asynchronously here and block that.
    val initJob: Job =
        scope.launch {
            val asjsAppConfig = ASJSAppConfig(
                tabGroups = config.tabGroups,
                tabConfigurations = config.tabConfigurations,
            )

            // Clearing tabGroups makes default Gson leave the tab_groups key out of app_config, so
            // the script sees no tab groups.
            if (shouldDisableSwiper) {
                asjsAppConfig.tabGroups = null
            }

            val initContext =
                withContext(CoroutineContexts.fs) {
                    // The file read runs on the fs context; with no path, section_feed_json is
                    // null.
                    val sectionFeedJson = sectionFeedJsonPath?.let { Helpers.loadStringFromDisk(File(it)) }

                    // SectionFront and SectionMenu both map to "section_front", so the script
                    // cannot tell them apart.
                    InitContext(
                        appConfig = asjsAppConfig,
                        publisherID = publisherId,
                        contentHash = contentHash,
                        navigationSource =
                            when (navigationSource) {
                                is NavigationSource.Article -> "article"
                                is NavigationSource.SectionFront, NavigationSource.SectionMenu -> "section_front"
                                NavigationSource.PushNotification -> "push_notification"
                                NavigationSource.UniversalLink -> "universal_link"
                            },
                        sectionFeedUrl = sectionFeedUrl,
                        sectionFeedJson = sectionFeedJson,
                        sectionFeedArticleIndex = sectionFeedArticleIndex,
                        analyticsContext = analyticsContext,
                    )
                }

            // The context is set before the script is evaluated, so code that runs while the
            // script loads can already read init_context.
            javaScriptRuntimeWrapper.setJSContextObject(initContext.asJSON, "init_context")

            // An init failure is reported but not rethrown, so initJob still completes and later
            // nextBatch calls go on to call the script.
            try {
                javaScriptRuntimeWrapper.evaluateScript(asjs)
            } catch (throwable: Throwable) {
                Log.error("Error initializing ASJS: $throwable")

                RichieErrorReporting.sendErrorReport("ASJS: Initialization failed", null, mapOf("error" to throwable))
            }
        }

    override suspend fun nextBatch(): List<NewsArticleSequenceMember> {
        return withContext(CoroutineContexts.network) {
            // Every call waits for initialization; once the job has finished, join returns at
            // once.
            initJob.join()

            val result =
                try {
                    // Unlike init failures, errors here are only logged, not sent as error
                    // reports.
                    javaScriptRuntimeWrapper.evaluateScript("nextBatch()")
                } catch (throwable: Throwable) {
                    Log.error("Error from ASJS: $throwable")
                    return@withContext emptyList()
                }

            // The script must return its batch as a JSON string; any other value is reported and
            // treated as an empty batch.
            if (result !is String) {
                Log.error("Invalid ASJS return type: $result")

                RichieErrorReporting.sendErrorReport(
                    "ASJS: nextBatch returned invalid value",
                    "Context",
                    mapOf("result" to result),
                )

                return@withContext emptyList()
            }

            // The TypeToken keeps the element type that erasure would drop, so Gson builds
            // NewsArticleSequenceMember items.
            val listType: Type = object : TypeToken<ArrayList<NewsArticleSequenceMember>>() {}.type
            // Parsing is outside the try block, so a Gson exception from malformed JSON reaches
            // the caller.
            Gson().fromJson<ArrayList<NewsArticleSequenceMember>>(result, listType)
        }
    }

    /**
     * tabGroups is a var so initialization can clear it after construction.
     */
    class ASJSAppConfig(
        @SerializedName("tab_groups") var tabGroups: Array<TabGroupConfig>?,
        @SerializedName("tabs_configuration") var tabConfigurations: Array<TabConfiguration>,
    )

    data class InitContext(
        @SerializedName("app_config") val appConfig: ASJSAppConfig,
        @SerializedName("publisher_id") val publisherID: String,
        @SerializedName("content_hash") val contentHash: String?,
        @SerializedName("navigation_source") val navigationSource: String,
        @SerializedName("section_feed_url") val sectionFeedUrl: String?,
        @SerializedName("section_feed_json") val sectionFeedJson: String?,
        @SerializedName("section_feed_article_index") val sectionFeedArticleIndex: Int?,
        @JsonAdapter(AnalyticsSerializer::class)
        @SerializedName("analytics_context") val analyticsContext: Map<String, Any>,
    ) {
        /**
         * Serializes the whole context with a fresh Gson each time, for example a push
         * notification start gives "navigation_source":"push_notification".
         */
        val asJSON: String get() = Gson().toJson(this)
    }
}
