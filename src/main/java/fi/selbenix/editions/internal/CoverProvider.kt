package fi.selbenix.editions.internal

import android.graphics.Bitmap
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.math.min

class CoverProvider(
    internal val cache: EditionsCoverCache,
    fsExecutor: Executor,
    cpuExecutor: Executor,
    downloadQueue: IUrlDownloadQueue
) {
    internal val fsScheduler: Scheduler
    private val cpuScheduler: Scheduler
    internal val urlSingleFactory: URLSingleFactory

    init {
        fsScheduler = Schedulers.from(fsExecutor)
        cpuScheduler = Schedulers.from(cpuExecutor)
        urlSingleFactory = URLSingleFactory.make(downloadQueue)
    }

    internal fun coverSizeIsBigEnough(coverSize: IntSize, boundingBoxSize: IntSize): Boolean {
        // Only one dimension has to reach the box, because scaleCover fits by aspect ratio and the
        // other side ends up smaller anyway.
        return coverSize.width >= boundingBoxSize.width || coverSize.height >= boundingBoxSize.height
    }

    private fun getCoverBytesFromCache(editionId: UUID): Single<ByteArray> {
        // Starts from a dummy value so the cache read runs on the filesystem scheduler, and
        // anything downstream continues on the CPU scheduler.
        return Single.just(Unit)
            .observeOn(fsScheduler)
            .map { cache.coverBytesForEdition(editionId) ?: throw Exception("no cached bitmap") }
            .observeOn(cpuScheduler)
    }

    private fun getCoverFromCache(editionId: UUID, boundingBoxSize: IntSize): Single<Bitmap> {
        return Single.just(Unit)
            .observeOn(fsScheduler)
            .map { cache.coverForEdition(editionId) ?: throw Exception("no cached bitmap") }
            .observeOn(cpuScheduler)
            .map { scaleCover(it, boundingBoxSize) }
    }

    internal fun scaleCover(bitmap: Bitmap, boundingBoxSize: IntSize): Bitmap {
        // Fits within the box keeping aspect ratio, and can also enlarge. Example: 400x600 into
        // 200x200 gives width min(133.3, 200) rounded to 133, then height 600*133/400 = 199.5,
        // rounded to 200.
        val targetWidth = Math.rint(min(bitmap.width.toFloat() * boundingBoxSize.height / bitmap.height, boundingBoxSize.width.toFloat()).toDouble()).toFloat().toInt()
        val targetHeight = Math.rint((bitmap.height.toFloat() * targetWidth / bitmap.width).toDouble()).toFloat().toInt()

        // Returns the same instance when no resize is needed, so no new bitmap is allocated.
        return if (targetWidth == bitmap.width && targetHeight == bitmap.height)
            bitmap
        else
            Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * Gets the cover as a [Bitmap]
     *
     * @param editionId     The [edition][UUID] to get a cover for
     * @param url           The [URL] to download the cover from
     * @param boundingBoxSize [IntSize] specifying the max size we want; The returned bitmap won't be bigger than this but might be smaller, keeping the aspect ratio
     * @param fromCache     Whether the cover should only be retrieved from the cache or if it should be downloaded first, if no cover is cached
     * @return [Single] that emits a [Bitmap] of the cover
     */
    fun getCover(editionId: UUID, url: URL, boundingBoxSize: IntSize, fromCache: Boolean): Single<Bitmap> {
        return if (fromCache) {
            getCoverFromCache(editionId, boundingBoxSize)
        } else {
            Single.just(Unit)
                .observeOn(fsScheduler)
                .flatMap<Bitmap> {
                    val cachedSize = cache.coverSizeForEdition(editionId)
                    if (cachedSize != null && coverSizeIsBigEnough(cachedSize, boundingBoxSize)) {
                        val cachedBitmap = cache.coverForEdition(editionId) ?: throw Exception("no cover in cache")

                        Single.just(scaleCover(cachedBitmap, boundingBoxSize))
                    } else {
                        urlSingleFactory.makeMemorySingle(URLDownloadRequest(url))
                            .observeOn(fsScheduler)
                            .map(DownloadedCoverMapper(cachedSize, this, editionId))
                    }
                }
                .onErrorResumeNext(getCoverFromCache(editionId, boundingBoxSize))
        }
    }

    /**
     * Gets the cover as a [ByteArray]
     *
     * @param editionId     The [edition][UUID] to get a cover for
     * @param url           The [URL] to download the cover from
     * @param fromCache     Whether the cover should only be retrieved from the cache or if it should be downloaded first, if no cover is cached
     * @return [Single] that emits a [ByteArray] of the cover
     */
    fun getCoverBytes(editionId: UUID, url: URL, fromCache: Boolean): Single<ByteArray> {
        return if (fromCache) {
            getCoverBytesFromCache(editionId)
        } else {
            Single.just(Unit)
                .observeOn(fsScheduler)
                .flatMap<ByteArray> {
                    val cachedSize = cache.coverSizeForEdition(editionId)
                    // Unlike getCover, any cached cover is returned whatever its size, since no
                    // bounding box is given.
                    if (cachedSize != null) {
                        val cachedBytes = cache.coverBytesForEdition(editionId) ?: throw Exception("no cover in cache")
                        Single.just(cachedBytes)
                    } else {
                        urlSingleFactory.makeMemorySingle(URLDownloadRequest(url))
                            .observeOn(fsScheduler)
                            .map(DownloadedCoverBytesMapper(this, editionId))
                    }
                }
                .onErrorResumeNext(getCoverBytesFromCache(editionId))
        }
    }
}
