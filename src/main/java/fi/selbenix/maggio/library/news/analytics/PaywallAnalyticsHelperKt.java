/*
 * Sends paywall-related article events to LibraryAnalytics under two fixed names. The paymeter
 * event carries the full article context built by articleEventWithName. The get-access event
 * starts from a bare named event and adds only the article's publisher id and content hash.
 */
package fi.selbenix.maggio.library.news.analytics;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.maggio.library.event.Gesture;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.news.NewsArticle;
import fi.selbenix.maggio.library.ui.NavigationSource;

import kotlin.jvm.internal.Intrinsics;

public final class PaywallAnalyticsHelperKt {
    /**
     * These strings are the event names written to analytics, so changing them changes what is
     * reported.
     */
    public static final String EVENT_ARTICLE_GET_ACCESS_TAPPED = "Article: Get access tapped";
    public static final String EVENT_ARTICLE_PAYMETER_CONSUMED = "Article: paymeter consumed";

    /**
     * The ints i, i2 and i3 and the flag z pass unchanged, in the same order, to
     * articleEventWithName; this method gives them no meaning of its own.
     */
    public static final void onArticlePaymeterConsumed(NewsArticle newsArticle, NavigationSource navigationSource, Gesture gesture, String section, int i, int i2, int i3, boolean z) {
        Intrinsics.checkNotNullParameter(newsArticle, "article");
        Intrinsics.checkNotNullParameter(navigationSource, "navigationSource");
        Intrinsics.checkNotNullParameter(gesture, "gesture");
        Intrinsics.checkNotNullParameter(section, "section");
        LibraryAnalytics.INSTANCE.write(NewsAnalyticsHelperKt.articleEventWithName(EVENT_ARTICLE_PAYMETER_CONSUMED, newsArticle, navigationSource, gesture, section, i, i2, i3, z));
    }

    public static final void onPaymeterGetAccessTapped(NewsArticle newsArticle) {
        Intrinsics.checkNotNullParameter(newsArticle, "article");
        // Unlike the paymeter event, no navigation source, gesture or section is attached here.
        LibraryAnalytics.INSTANCE.write(NewsAnalyticsHelperKt.libraryEventWithArticleParameters(Event.Companion.create(EVENT_ARTICLE_GET_ACCESS_TAPPED), newsArticle.getPublisherId(), newsArticle.getContentHash()));
    }
}
