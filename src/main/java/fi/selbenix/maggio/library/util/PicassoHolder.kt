/*
 * Builds two Picasso instances and a shared memory cache once, then hands them to callers through
 * single-value subjects. configure creates both Cronet-backed downloaders on the IO scheduler,
 * then moves to the UI scheduler to build the cache and the two Picasso instances, and emits each
 * into its subject. Callers subscribe to picasso, lruCache or photoGalleryPicasso, so they can ask
 * before configure has finished and get the value once it is emitted. Only the main instance is
 * tied to lruCache.
 */
package fi.selbenix.maggio.library.util

import android.content.Context
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import fi.selbenix.common.PicassoCronetDownloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject
import org.chromium.net.CronetEngine

internal object PicassoHolder {

    fun configure(context: Context, photoGalleryCronetEngine: CronetEngine) {
        val networkStateProvider = NetworkStateProvider(context)

        Single
            .fromCallable {
                // The main downloader is built from the context, while the photo gallery
                // downloader uses the Cronet engine passed to configure.
                val downloader = PicassoCronetDownloader.create(context, networkStateProvider)
                val photoGalleryDownloader = PicassoCronetDownloader.create(networkStateProvider, photoGalleryCronetEngine)
                downloader to photoGalleryDownloader
            }
            .subscribeOn(Schedulers.io())
            .observeOn(UiScheduler.scheduler)
            .map { (downloader, photoGalleryDownloader) ->
                val lruCache = LruCache(context)
                // The cache is emitted before either Picasso instance is built, so lruCache can
                // deliver even if a later build step throws.
                _lruCache.onSuccess(lruCache)
                val picasso = Picasso.Builder(context)
                    .downloader(downloader)
                    .memoryCache(lruCache)
                    .build()
                // This instance has its own downloader and no explicit memory cache, so it does
                // not share lruCache with the main instance.
                val photoGalleryPicasso = Picasso.Builder(context)
                    .downloader(photoGalleryDownloader)
                    .build()
                picasso to photoGalleryPicasso
            }
            .subscribeBy(onSuccess = { (picasso, photoGalleryPicasso) ->
                _picasso.onSuccess(picasso)
                _photoGalleryPicasso.onSuccess(photoGalleryPicasso)
            })
    }

    // ------------------------------------------------------------------------
    // region State
    // ------------------------------------------------------------------------

    private val _picasso: SingleSubject<Picasso> = SingleSubject.create()
    private val _photoGalleryPicasso: SingleSubject<Picasso> = SingleSubject.create()
    private val _lruCache: SingleSubject<LruCache> = SingleSubject.create()

    /**
     * The getters return the subjects typed as Single, so callers can subscribe but cannot emit
     * values themselves.
     */
    val picasso: Single<Picasso>
        @Synchronized
        get() = _picasso

    val lruCache: Single<LruCache>
        @Synchronized
        get() = _lruCache

    val photoGalleryPicasso: Single<Picasso>
        @Synchronized
        get() = _photoGalleryPicasso

    // endregion
}
