/*
 * Starts and stops two offline-cache workers together, a cleaner and a saved-articles cacher,
 * which share the same news cache and feeds-updates observer. start runs the cleaner before the
 * cacher. stop first stops the shared observer and then both workers in the same order.
 */
package fi.selbenix.maggio.library.news.cache;

import android.content.Context;

import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver;
import fi.selbenix.maggio.library.news.NewsNetworking;

import java.net.URL;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class NewsOfflinePrecacher {
    private final NewsOfflineCacheCleaner cleaner;
    /**
     * The same collection is handed to the cacher and returned by getNewsFeedUrls.
     */
    private final Collection<URL> newsFeedUrls;
    private final NewsFeedsUpdatesObserver newsFeedsUpdatesObserver;
    private final SectionSavedArticlesCacher savedCacher;

    /**
     * The context, networking and savedArticlesSource are only passed on to the saved-articles
     * cacher; the cleaner gets just the cache and observer.
     */
    public NewsOfflinePrecacher(Context context, NewsCache newsCache, Collection<URL> newsFeedUrls, NewsNetworking newsNetworking, NewsFeedsUpdatesObserver newsFeedsUpdatesObserver, Function0 savedArticlesSource) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(newsCache, "newsCache");
        Intrinsics.checkNotNullParameter(newsFeedUrls, "newsFeedUrls");
        Intrinsics.checkNotNullParameter(newsNetworking, "newsNetworking");
        Intrinsics.checkNotNullParameter(newsFeedsUpdatesObserver, "newsFeedsUpdatesObserver");
        Intrinsics.checkNotNullParameter(savedArticlesSource, "savedArticlesSource");
        this.newsFeedUrls = newsFeedUrls;
        this.newsFeedsUpdatesObserver = newsFeedsUpdatesObserver;
        this.cleaner = new NewsOfflineCacheCleaner(newsCache, newsFeedsUpdatesObserver);
        this.savedCacher = new SectionSavedArticlesCacher(context, newsCache, newsFeedUrls, newsNetworking, newsFeedsUpdatesObserver, savedArticlesSource);
    }

    public final Collection<URL> getNewsFeedUrls() {
        return this.newsFeedUrls;
    }

    public final void start() {
        this.cleaner.start();
        this.savedCacher.start();
    }

    public final void stop() {
        // The observer shared by both workers is stopped here, before either worker.
        this.newsFeedsUpdatesObserver.stop();
        this.cleaner.stop();
        this.savedCacher.stop();
    }
}
