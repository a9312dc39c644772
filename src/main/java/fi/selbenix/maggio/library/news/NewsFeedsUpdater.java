/*
 * Gathers the tab configurations to refresh and preloads each tab's news feed on a CPU executor,
 * then calls the completion once on the main thread. The tabs are the profile's filtered tabs plus
 * locally stored local-news identifiers, each matched against the full tab list. With no filtered
 * tab list, or no provider obtained, completion runs at once on the main thread. Otherwise one
 * shared listener counts down the pending URLs and, when none remain, completes and detaches from
 * every provider. After preloads start, the factory purges feed folders whose URLs are not
 * configured.
 */
package fi.selbenix.maggio.library.news;

import android.content.SharedPreferences;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class NewsFeedsUpdater {
    private final Executor backgroundExecutor;
    final UiThreadExecutor mainThreadExecutor;
    private final SharedPreferences sharedPreferences;
    private final UserProfile userProfile;

    public NewsFeedsUpdater(UserProfile userProfile, SharedPreferences sharedPreferences) {
        this.userProfile = userProfile;
        this.sharedPreferences = sharedPreferences;
        this.backgroundExecutor = ExecutorPool.INSTANCE.getCpuExecutor();
        this.mainThreadExecutor = UiThreadExecutor.INSTANCE;
    }

    public final void updateNewsFeeds(Function0<Unit> completion) {
        TabConfiguration[] filteredTabConfigurations = this.userProfile.getTabConfigurationsFilteredWithTabGroups();
        if (filteredTabConfigurations != null) {
            List<TabConfiguration> allTabConfigurations = new ArrayList<>(filteredTabConfigurations.length);
            for (TabConfiguration filteredTabConfiguration : filteredTabConfigurations) {
                allTabConfigurations.add(filteredTabConfiguration);
            }
            // Local news feeds are stored by identifier and appended after the filtered tabs.
            List<TabConfiguration> localTabConfigurations = new ArrayList<>();
            // Each stored identifier is looked up in the unfiltered tab list and takes the first
            // match. Identifiers with no matching tab are dropped.
            for (String identifier : new LocalNewsFeedIdListManager(this.sharedPreferences).getIds()) {
                TabConfiguration[] tabConfigurations = this.userProfile.getTabConfigurations();
                TabConfiguration localTabConfiguration = null;
                if (tabConfigurations != null) {
                    for (TabConfiguration tabConfiguration : tabConfigurations) {
                        if (Intrinsics.areEqual(tabConfiguration.getIdentifier(), identifier)) {
                            localTabConfiguration = tabConfiguration;
                            break;
                        }
                    }
                }
                if (localTabConfiguration != null) {
                    localTabConfigurations.add(localTabConfiguration);
                }
            }
            allTabConfigurations.addAll(localTabConfigurations);
            // The tab list is built on the calling thread, while provider creation and preloading
            // run on the background executor.
            this.backgroundExecutor.execute(() -> preloadNewsFeeds(allTabConfigurations, this, completion));
            return;
        }
        this.mainThreadExecutor.execute(() -> completeWithoutFeeds(completion));
    }

    private static final void preloadNewsFeeds(List<TabConfiguration> tabConfigurations, NewsFeedsUpdater updater, Function0<Unit> completion) {
        ArrayList<String> newsFeedUrls = new ArrayList<>();
        ArrayList<NewsFeedProviderImpl> newsProviders = new ArrayList<>();
        Iterator<TabConfiguration> iterator = tabConfigurations.iterator();
        while (iterator.hasNext()) {
            TabConfiguration tabConfiguration = iterator.next();
            NewsFeedClientConfiguration newsFeedConfig = tabConfiguration.newsFeedConfig;
            if (newsFeedConfig != null) {
                // Every configured URL is recorded, whether or not a provider is returned. This
                // list seeds the listener's pending set and names the folders kept by the purge
                // below.
                newsFeedUrls.add(newsFeedConfig.getUrl());
                NewsFeedProviderFactory factory = NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
                if (factory != null) {
                    NewsFeedProviderImpl newsFeedProvider = factory.getNewsFeedProvider(newsFeedConfig);
                    if (newsFeedProvider != null) {
                        newsProviders.add(newsFeedProvider);
                    }
                }
            }
        }
        // With no providers, completion is posted to the main thread right away, and the purge
        // below still runs.
        if (newsProviders.isEmpty()) {
            updater.mainThreadExecutor.execute(() -> completeWithoutProviders(completion));
        } else {
            // Calls the completion once every feed URL has reported an update.
            NewsFeedProviderImpl.NewsFeedUpdateListener newsProviderListener = new NewsFeedProviderImpl.NewsFeedUpdateListener() {
                private boolean completionCalled;
                // A separate copy, so removing reported URLs leaves newsFeedUrls intact for the
                // purge.
                private List<String> urlsToUpdate = CollectionsKt.toMutableList(newsFeedUrls);

                public final boolean getCompletionCalled() {
                    return this.completionCalled;
                }

                public final List<String> getUrlsToUpdate() {
                    return this.urlsToUpdate;
                }

                @Override
                public void onNewsFeedUpdated(String url, NewsFeed feed) {
                    // remove drops one matching entry, and unknown URLs are ignored. Example:
                    // pending [a, b], a reports and leaves [b], b reports and leaves an empty
                    // list, so completion is scheduled.
                    this.urlsToUpdate.remove(url);
                    if (this.urlsToUpdate.isEmpty()) {
                        // Any report arriving while the list is already empty schedules again, and
                        // completionCalled keeps completion to a single invocation on the main
                        // thread.
                        updater.mainThreadExecutor.execute(() -> completeIfAllUpdated());
                    }
                }

                public final void setCompletionCalled(boolean completionCalled) {
                    this.completionCalled = completionCalled;
                }

                public final void setUrlsToUpdate(List<String> urlsToUpdate) {
                    this.urlsToUpdate = urlsToUpdate;
                }

                private void completeIfAllUpdated() {
                    if (!this.completionCalled) {
                        this.completionCalled = true;
                        completion.invoke();
                        // Detaching after completion stops later feed updates from reaching this
                        // listener.
                        Iterator<NewsFeedProviderImpl> providerIterator = newsProviders.iterator();
                        while (providerIterator.hasNext()) {
                            providerIterator.next().removeListener(this);
                        }
                    }
                }
            };
            Iterator<NewsFeedProviderImpl> providerIterator = newsProviders.iterator();
            while (providerIterator.hasNext()) {
                NewsFeedProviderImpl newsProvider = providerIterator.next();
                // The listener is attached before preload, so a skipped preload that posts its
                // current feed synchronously is still counted.
                newsProvider.addListener(newsProviderListener);
                newsProvider.preload();
            }
        }
        NewsFeedProviderFactory factory = NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
        if (factory != null) {
            // Folders are kept for every configured feed URL, including those without a provider.
            factory.purgeOldFeedFolders((String[]) newsFeedUrls.toArray(new String[0]));
        }
    }

    private static final void completeWithoutProviders(Function0<Unit> completion) {
        completion.invoke();
    }

    private static final void completeWithoutFeeds(Function0<Unit> completion) {
        completion.invoke();
    }
}
