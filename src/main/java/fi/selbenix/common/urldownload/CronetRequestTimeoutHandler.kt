/*
 * Watches one request for inactivity. enableTimeouts arms a timer on a shared daemon thread, each
 * response or read re-arms it, and didComplete disarms it. If the timer fires first, the download
 * is marked timed out and the request is canceled.
 */
package fi.selbenix.common.urldownload

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.chromium.net.UrlRequest

/**
 * Cancels a request that sees no activity (response, read) for the download's callTimeout and
 * marks the download as timed out, which the callback reports as a [TimeoutException].
 */
internal class CronetRequestTimeoutHandler(private val download: URLDownload) {
    private var pending: ScheduledFuture<*>? = null
    private var request: UrlRequest? = null
    private var completed = false

    @Synchronized
    fun enableTimeouts(request: UrlRequest) {
        this.request = request
        if (!completed) schedule()
    }

    fun didReceiveResponse() = activity()

    fun didStartReading() = activity()

    fun didRead() = activity()

    @Synchronized
    fun didComplete() {
        completed = true
        pending?.cancel(false)
    }

    @Synchronized
    private fun activity() {
        if (request != null && !completed) schedule()
    }

    private fun schedule() {
        // Dropping the old timer first means only the latest activity counts: with callTimeout
        // 60000, a read at 10 s moves the deadline to 70 s.
        pending?.cancel(false)
        pending = scheduler.schedule({ timeout() }, download.callTimeout.toLong(), TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun timeout() {
        // A timer that fires while didComplete runs waits for the lock, then returns here.
        if (completed) return
        download.setTimedOut()
        request?.cancel()
    }

    companion object {
        private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "url-timeouts").apply { isDaemon = true } }
    }
}
