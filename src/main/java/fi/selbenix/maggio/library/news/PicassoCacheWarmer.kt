package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.util.PicassoHolder
import java.net.URL

/** Loads the section front's images into Picasso's caches before their views ask for them. */
object PicassoCacheWarmer {
    fun precacheImages(urls: List<URL>) {
        PicassoHolder.picasso.subscribeBy(onSuccess = { picasso ->
            urls.forEach { picasso.load(it.toString()).fetch() }
        })
    }
}
