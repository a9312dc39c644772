/*
 * Creates a feed update tracker over a fixed list of news feed providers and returns that
 * tracker's update result as a Single list of strings.
 */
package fi.selbenix.maggio.library.localnews;

import fi.selbenix.maggio.library.news.NewsFeedProviderImpl;
import fi.selbenix.rxjava.Single;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeedsDataProvider {
    private final List<NewsFeedProviderImpl> providers;
    private FeedsUpdateTracker tracker;

    public FeedsDataProvider(List<NewsFeedProviderImpl> providers) {
        Intrinsics.checkNotNullParameter(providers, "providers");
        this.providers = providers;
    }

    public final Single<List<String>> feedsData() {
        FeedsUpdateTracker feedsUpdateTracker = new FeedsUpdateTracker(providers);
        // Each feedsData call builds a new tracker from the same providers and replaces the one
        // stored by the previous call.
        this.tracker = feedsUpdateTracker;
        return feedsUpdateTracker.update();
    }
}
