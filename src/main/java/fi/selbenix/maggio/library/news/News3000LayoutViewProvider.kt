package fi.selbenix.maggio.library.news

import android.graphics.Bitmap
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Decoding runs on the CPU pool and results arrive on the UI scheduler. Any error, including a
 * failed cache lookup, becomes an empty Optional.
 */
fun newsCacheImage(
    newsCacheSingle: Single<Optional<NewsCache>>,
    newsCacheBlock: suspend (Optional<NewsCache>) -> Optional<NewsCache.CachedAsset>
): Single<Optional<Bitmap>> {
    return newsCacheSingle
        .flatMap { newsCache ->
            coroutineSingle(CoroutineScope(Dispatchers.Default)) { newsCacheBlock.invoke(newsCache) }
        }
        .observeOn(Schedulers.from(ExecutorPool.cpuExecutor))
        .map {
            // A missing cached asset stays empty, and no decode is attempted.
            it
                .map { cachedImage -> loadItemBitmap(cachedImage) }
                .value
        }
        .map { Optional(it) }
        .observeOn(UiScheduler.scheduler)
        .onErrorReturn { Optional<Bitmap>(null) }
}
