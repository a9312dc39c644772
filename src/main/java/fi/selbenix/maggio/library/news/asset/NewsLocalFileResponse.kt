/*
 * Builds WebView resource responses whose body stream is handed its file later. The caller gets
 * the response immediately, and a task on the scheduled executor checks the disk about one
 * millisecond later. If the file exists, it is passed straight to the stream; otherwise a
 * LocalFileObserver is created whose callback passes it on.
 */
package fi.selbenix.maggio.library.news.asset

import android.webkit.WebResourceResponse
import fi.selbenix.maggio.library.util.LocalFileObserver
import java.io.File
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/*
 Creates web resource responses for local files that may not exist on disk yet. The returned
 input stream blocks until the file has appeared on disk.
*/

class NewsLocalFileResponse {
    companion object Factory {
        fun create(
            filePath: String,
            mimeType: String,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor
        ): WebResourceResponse {
            val fileInputStream = createFileWaitingInputStream(
                filePath,
                executor,
                callbackExecutor
            )

            // No text encoding is given, only the MIME type.
            return WebResourceResponse(mimeType, null, fileInputStream)
        }

        fun createFileWaitingInputStream(
            filePath: String,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor
        ): InputStream {
            // Returned before the file is known, so the disk check does not run on the caller's
            // thread.
            val inputStream = BlockingFileInputStream()
            executor.schedule(
                { loadFromDisk(filePath, inputStream, executor, callbackExecutor) },
                1L,
                TimeUnit.MILLISECONDS
            )

            return inputStream
        }


        /**
         * Only the observer uses callbackExecutor; an existing file is handed over on the
         * scheduled executor's thread.
         */
        private fun loadFromDisk(
            filePath: String,
            inputStream: BlockingFileInputStream,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor
        ) {
            val file = File(filePath)
            if (file.exists()) {
                inputStream.fileIsOnDisk(file)
            } else {
                // Wait for the file to appear on disk
                LocalFileObserver(filePath, executor, callbackExecutor,
                    { inputStream.fileIsOnDisk(file) })
            }
        }
    }
}
