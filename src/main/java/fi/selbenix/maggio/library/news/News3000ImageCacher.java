/*
 * Turns a list of display images into URLs through the URL maker and hands them all to the
 * precache callback in a single call. Images for which the maker returns null are dropped, and the
 * remaining URLs keep their input order.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.n3k.DisplayItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/** This class is in charge of caching images for rendering*/
public final class News3000ImageCacher {
    private final News3000ImageURLMaker urlMaker;
    private final Function1 precacheImages;

    public News3000ImageCacher(News3000ImageURLMaker urlMaker, Function1 precacheImages) {
        Intrinsics.checkNotNullParameter(urlMaker, "urlMaker");
        Intrinsics.checkNotNullParameter(precacheImages, "precacheImages");
        this.urlMaker = urlMaker;
        this.precacheImages = precacheImages;
    }

    private final URL urlFor(DisplayItem.Image image) {
        return urlMaker.urlForImage(image);
    }

    /**
     * For example, three images whose second maps to null yield a two-URL list. An empty input
     * still invokes the callback, with an empty list.
     */
    public final void cacheImages(List<DisplayItem.Image> images) {
        Intrinsics.checkNotNullParameter(images, "images");
        Collection urls = new ArrayList();
        for (DisplayItem.Image image : images) {
            URL url = urlFor(image);
            if (url != null) {
                urls.add(url);
            }
        }
        precacheImages.invoke(urls);
    }
}
