/*
 * Fetches edition cover images, either as bitmaps or as raw bytes, sized to a requested box. The
 * constructor builds a cover cache in internal storage and one CoverProvider over that cache, the
 * file-system and CPU executors, and the download queue. Each request does four things in order:
 * it checks the size, builds a scaled URL from the edition's cover URL, takes a snapshot of
 * connectivity, and subscribes with results observed on the UI scheduler. It returns a Cancelable
 * that disposes the subscription, and errors map to NO_CACHED_COVER unless the request was
 * canceled.
 */
package fi.selbenix.editions.internal

import android.content.Context
import android.graphics.Bitmap
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.CoverError
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverProvider
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL

class EditionCoverProviderImpl(
    private val downloadQueue: IUrlDownloadQueue,
    context: Context,
    private val isInternetConnectionAvailableProvider: () -> Boolean,
    keepInCachePolicy: KeepInCachePolicy,
) : EditionCoverProvider {
    private val cache = EditionsCoverCache(
        DataStorage.editionsCoverCacheDir(context, StorageOption.INTERNAL),
        ExecutorPool.fsExecutor,
        keepInCachePolicy,
    )

    /**
     * Both request methods go through this single instance and therefore share the same cache.
     */
    internal val coverProvider = CoverProvider(
        cache,
        ExecutorPool.fsExecutor,
        ExecutorPool.cpuExecutor,
        downloadQueue
    )

    /**
     * Asks for a FIT-mode variant of edition.coverUrl at the given size, with 1 passed as the
     * third argument. The same edition and size therefore always yield the same URL.
     */
    private fun coverUrlForEdition(edition: Edition, size: IntSize) = URL(
        ScaledImageUrlProvider.scaledImageUrl(
            edition.coverUrl,
            size,
            1,
            ScaledImageUrlProvider.ScaledImageMode.FIT
        )
    )

    override fun coverBitmapForEdition(
        edition: Edition,
        boundingBoxSize: IntSize,
        completion: (image: Bitmap?, error: CoverError?) -> Unit
    ): Cancelable {
        val coverUrl = coverUrlForEdition(edition, boundingBoxSize)
        // A zero or negative dimension, e.g. 0x300, calls completion synchronously with
        // INVALID_BOUNDING_BOX and returns ErrorCancelable without subscribing.
        if (boundingBoxSize.width <= 0 || boundingBoxSize.height <= 0) {
            completion(null, CoverError.INVALID_BOUNDING_BOX)
            return ErrorCancelable()
        }

        // Connectivity is read once here and passed down as a snapshot; later changes do not
        // affect this request.
        val isInternetConnectionUnavailable = !isInternetConnectionAvailableProvider()

        // Holds the subscription so cancel() can dispose it. @JvmField exposes didCancel to Java
        // as a plain field.
        val cancelable = object : Cancelable {
            @JvmField
            var didCancel = false
            private var disp: Disposable? = null
            override val isCanceled get() = didCancel
            // A second call finds disp already null and only sets the flag again.
            override fun cancel() {
                disp?.dispose()
                disp = null
                didCancel = true
            }

            fun getCover(edition: Edition, coverUrl: URL, boundingBoxSize: IntSize, isInternetConnectionUnavailable: Boolean) {
                // The Disposable is kept for cancel(), and observeOn makes completion run on the
                // UI scheduler.
                disp = coverProvider.getCover(edition.id, coverUrl, boundingBoxSize, isInternetConnectionUnavailable)
                    .observeOn(UiScheduler.scheduler)
                    .subscribeBy(
                        onError = {
                            if (!didCancel) {
                                // Every error not preceded by cancel() is reported as
                                // NO_CACHED_COVER. CANCELED is reported only when an error reaches
                                // here after cancel() has set didCancel.
                                completion(null, CoverError.NO_CACHED_COVER)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        },
                        onSuccess = { bitmap ->
                            completion(bitmap, null)
                        }
                    )
            }
        }
        // Starts the request before returning, so the caller always receives a handle to a request
        // already in flight.
        cancelable.getCover(edition, coverUrl, boundingBoxSize, isInternetConnectionUnavailable)
        return cancelable
    }

    override fun coverBytesForEdition(
        edition: Edition,
        targetSize: IntSize,
        completion: (bytes: ByteArray?, error: CoverError?) -> Unit
    ): Cancelable {
        // Zero or negative width or height fails at once with INVALID_BOUNDING_BOX, and no URL is
        // built and no request is made.
        if (targetSize.width <= 0 || targetSize.height <= 0) {
            completion(null, CoverError.INVALID_BOUNDING_BOX)
            return ErrorCancelable()
        }

        val coverUrl = coverUrlForEdition(edition, targetSize)
        val isInternetConnectionUnavailable = !isInternetConnectionAvailableProvider()

        val cancelable = object : Cancelable {
            @JvmField
            var didCancel = false
            private var disp: Disposable? = null
            override val isCanceled get() = didCancel
            override fun cancel() {
                disp?.dispose()
                disp = null
                didCancel = true
            }

            fun getCover(edition: Edition, coverUrl: URL, isInternetConnectionUnavailable: Boolean) {
                // getCoverBytes takes no bounding box, so targetSize affects only the scaled URL.
                disp = coverProvider.getCoverBytes(edition.id, coverUrl, isInternetConnectionUnavailable)
                    .observeOn(UiScheduler.scheduler)
                    .subscribeBy(
                        onError = {
                            if (!didCancel) {
                                // Same error mapping as for bitmaps: NO_CACHED_COVER normally,
                                // CANCELED only after cancel() has set didCancel.
                                completion(null, CoverError.NO_CACHED_COVER)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        },
                        onSuccess = { bytes ->
                            completion(bytes, null)
                        }
                    )
            }
        }
        cancelable.getCover(edition, coverUrl, isInternetConnectionUnavailable)
        return cancelable
    }
}
