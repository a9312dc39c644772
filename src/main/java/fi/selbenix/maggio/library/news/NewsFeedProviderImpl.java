/*
 * Keeps the latest news feed for one URL and has a downloader, built by the factory with this
 * provider as its listener, fetch new content. preload, update and updateOnlyIfNoContent first
 * apply the skip rules for background and invisible sections. When they skip, they re-announce the
 * current feed, which may be null, instead of downloading. Download results arrive in
 * onNewsFeedDownloaded, which clears the updating flag and stores any non-null feed. It then
 * notifies the registered listeners and the shared flow with whatever feed is held.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class NewsFeedProviderImpl implements NewsFeedProvider, NewsFeedDownloader.Listener {
    private final Function0<Boolean> appIsInBackgroundProvider;
    private NewsFeed feed;
    /**
     * Created with no replay and one extra buffer slot, so collectors see only emissions made
     * after they subscribe. tryEmit fails without suspending when a slow collector already has a
     * pending value.
     */
    private final MutableSharedFlow feedUpdatedPublisher;
    private final ArrayList<NewsFeedUpdateListener> newsFeedUpdateListeners;
    private final NewsFeedDownloader newsFeedDownloader;
    private final boolean skipUpdatesInBackground;
    private final boolean skipUpdatesWhenInvisible;
    private final Function0<Boolean> sectionIsVisibleProvider;
    private final String url;
    /**
     * Set only by preload and cleared only in onNewsFeedDownloaded, so repeated preloads during
     * one download start no second download.
     */
    private boolean updating;

    public interface NewsFeedUpdateListener {
        void onNewsFeedUpdated(String url, NewsFeed feed);
    }

    public NewsFeedProviderImpl(String url, boolean skipUpdatesWhenInvisible, boolean skipUpdatesInBackground, Function0<Boolean> appIsInBackgroundProvider, Function0<Boolean> sectionIsVisibleProvider, Function1<? super NewsFeedDownloader.Listener, ? extends NewsFeedDownloader> newsFeedDownloaderFactory) {
        this.url = url;
        this.skipUpdatesWhenInvisible = skipUpdatesWhenInvisible;
        this.skipUpdatesInBackground = skipUpdatesInBackground;
        this.appIsInBackgroundProvider = appIsInBackgroundProvider;
        this.sectionIsVisibleProvider = sectionIsVisibleProvider;
        this.newsFeedUpdateListeners = new ArrayList<>();
        // The downloader gets this provider as its listener, so every finished download comes back
        // through onNewsFeedDownloaded.
        this.newsFeedDownloader = newsFeedDownloaderFactory.invoke(this);
        this.feedUpdatedPublisher = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.SUSPEND);
    }

    @Override
    public void preload() {
        // Skipped requests still notify listeners with the current feed, so a caller waiting for a
        // report, such as the updater's completion, is answered.
        if (skipUpdate()) {
            postFeedUpdated(getFeed());
        } else if (!this.updating) {
            this.updating = true;
            updateContent(false);
        }
    }

    @Override
    public void update() {
        if (skipUpdate()) {
            postFeedUpdated(getFeed());
        } else {
            // Unlike preload, this neither checks nor sets the updating flag and passes true for
            // blocking.
            updateContent(true);
        }
    }

    /**
     * Four cases. When skipping, the current feed is posted. With no feed and no download running,
     * it downloads, either blocking or through preload. With a feed, that feed is posted. With no
     * feed but a download running, nothing happens and the pending result notifies later.
     */
    public final void updateOnlyIfNoContent(boolean shouldBlockUntilUpdated) {
        if (skipUpdate()) {
            postFeedUpdated(getFeed());
        } else if (getFeed() == null && !this.updating) {
            if (shouldBlockUntilUpdated) {
                updateContent(true);
            } else {
                preload();
            }
        } else if (getFeed() != null) {
            postFeedUpdated(getFeed());
        }
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public NewsFeed getFeed() {
        return this.feed;
    }

    private final void postFeedUpdated(NewsFeed feed) {
        // Iterate over a copy so listeners may remove themselves while being notified.
        for (NewsFeedUpdateListener newsFeedUpdateListener : new ArrayList<>(this.newsFeedUpdateListeners)) {
            newsFeedUpdateListener.onNewsFeedUpdated(getUrl(), feed);
        }
        this.feedUpdatedPublisher.tryEmit(feed);
    }

    @Override
    public Flow getFeedUpdated() {
        return this.feedUpdatedPublisher;
    }

    public final void addListener(NewsFeedUpdateListener listener) {
        this.newsFeedUpdateListeners.add(listener);
    }

    public final void removeListener(NewsFeedUpdateListener listener) {
        this.newsFeedUpdateListeners.remove(listener);
    }

    @Override
    public void onNewsFeedDownloaded(NewsFeed updatedFeed) {
        // Cleared before notifying, so a listener may start a new preload from its callback.
        this.updating = false;
        // A null result keeps the previous feed, and listeners are still notified with it.
        if (updatedFeed != null) {
            this.feed = updatedFeed;
            String feedUrl = getUrl();
            Collection items = updatedFeed.getItems();
            // If the feed has no item collection, the breadcrumb reads "null items".
            RichieErrorReporting.INSTANCE.addBreadcrumb("Feed " + feedUrl + " has been updated with " + (items != null ? Integer.valueOf(items.size()) : null) + " items");
        } else {
            RichieErrorReporting.INSTANCE.addBreadcrumb("Feed " + getUrl() + " has been updated with a null");
        }
        postFeedUpdated(getFeed());
    }

    private final boolean skipBackgroundUpdate() {
        // Example: with skipUpdatesInBackground true and the app in the background, updates are
        // skipped whatever the section's visibility.
        return this.skipUpdatesInBackground && this.appIsInBackgroundProvider.invoke();
    }

    private final boolean skipInvisibleUpdate() {
        return this.skipUpdatesWhenInvisible && !this.sectionIsVisibleProvider.invoke();
    }

    private final boolean skipUpdate() {
        return skipBackgroundUpdate() || skipInvisibleUpdate();
    }

    private final void updateContent(boolean shouldBlockUntilUpdated) {
        this.newsFeedDownloader.download(shouldBlockUntilUpdated);
    }
}
