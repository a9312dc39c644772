/*
 * Merges a data string with remote feed content using a merge function read from an asset. merge
 * loads that asset as UTF-8 text, builds a merger from the data and the function text through
 * makeMerge, then downloads every configured URL through urlsSingle. It hands the downloaded
 * bodies to the merger on the scheduler. Each download turns network errors, timeouts, non-200
 * statuses and empty bodies into Failure subtypes.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * The scheduler is used both for observing the downloaded bodies and for running the download
 * timeout timer.
 */
class MergeCaller(
    private val assetAccess: MergeAssetAccess,
    private val config: NewsFeedMergeConfiguration,
    private val makeMerge: (String, String) -> MergeCallerMerge = MergeCallerMerge.Companion::javascriptEngine,
    private val scheduler: Scheduler,
    private val urlSingleFactory: URLSingleFactory
) {
    /**
     * Error values emitted by merge and urlSingle, so callers can tell the failing asset or URL
     * apart.
     */
    sealed class Failure : Exception() {
        data class AssetNotFound(val name: String) : Failure()
        data class JSException(val error: Throwable) : Failure()
        object MergeFailure : Failure()
        data class MergeDataBadFormat(val url: URL) : Failure()
        data class MergeUrlBadStatus(val url: URL, val status: Int) : Failure()
        data class NetworkError(val error: Throwable) : Failure()
        data class TimedOut(val url: URL) : Failure()
    }

    fun merge(data: String): Single<String> {
        // A missing asset fails at once, before any URL is requested.
        val merge = this.assetAccess.data(this.config.functionAsset)?.toString(Charset.forName("UTF-8")) ?: return Single.error(
            Failure.AssetNotFound(this.config.functionAsset)
        )
        val merger = this.makeMerge(data, merge)
        return this.urlsSingle().observeOn(this.scheduler).flatMap(merger.merge)
    }

    // Falls back to the unmerged data on any failure.
    fun tryMerge(data: String): Single<String> =
        this.merge(data).doOnError { }.onErrorReturnItem(data)

    /**
     * config.timeout is in seconds: with 5, the request gets 5000 ms and the timer emits TimedOut
     * after 5 s.
     */
    fun urlSingle(url: URL): Single<String> =
        this.urlSingleFactory
            .makeMemorySingle(URLDownloadRequest(url = url, timeoutInMilliseconds = 1000 * this.config.timeout))
            .onErrorResumeNext { error -> Single.error(Failure.NetworkError(error)) }
            .timeout(this.config.timeout.toLong(), TimeUnit.SECONDS, this.scheduler, Single.error(Failure.TimedOut(url)))
            .flatMap { response ->
                if (response.statusCode != 200) {
                    Single.error(Failure.MergeUrlBadStatus(url, response.statusCode))
                } else {
                    // An empty body counts as MergeDataBadFormat rather than an empty string
                    // result.
                    response.bytes.takeIf { it.isNotEmpty() }?.toString(Charset.forName("UTF-8"))?.let { Single.just(it) }
                        ?: Single.error(Failure.MergeDataBadFormat(url))
                }
            }

    // Keeps only the results that came back as strings.
    fun urlsSingle(): Single<List<String>> =
        Single.zip(this.config.urls.map(this::urlSingle)) { result ->
            result.filter {
                it is String }.map { it as String }.toList()
        }
}
