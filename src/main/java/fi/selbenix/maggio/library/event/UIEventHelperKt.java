/*
 * Turns UI actions (sharing, tab navigation, link taps, section-front opens and first launch) into
 * named analytics events and writes them through LibraryAnalytics. Each event is built by chaining
 * withAttribute on a freshly created event. Article-related events pass through
 * NewsAnalyticsHelperKt, which returns a Single of the enriched event that is handed to
 * LibraryAnalytics in place of the plain event.
 */
package fi.selbenix.maggio.library.event;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle;
import fi.selbenix.maggio.library.news.analytics.NewsAnalyticsHelperKt;
import fi.selbenix.rxjava.Single;

import java.util.HashMap;
import java.util.Map;


public final class UIEventHelperKt {
    private static final String ARTICLE_EXTERNAL_LINK_OPENED = "Article: external link opened";
    private static final String ATTRIBUTE_GESTURE = "Gesture";
    private static final String ATTRIBUTE_SECTION = "Section";
    private static final String ATTRIBUTE_SHARING_SERVICE = "SharingService";
    private static final String ATTRIBUTE_TAB_IDENTIFIER = "TabIdentifier";
    private static final String DID_NAVIGATE_TO_APP_TAB = "Did navigate to app tab";
    private static final String SETTINGS_EXTERNAL_LINK_TAPPED_EVENT = "Settings: external link tapped";
    private static final String SHARE_SHEET_OPEN_EVENT = "Share sheet: open";
    private static final String SHARE_SHEET_SHARE_ARTICLE_EVENT = "Share sheet: share article";

    public static final void onArticleShared(String sharingService, NewsArticleFeedArticle article) {
        Intrinsics.checkNotNullParameter(sharingService, "sharingService");
        Event event = Event.Companion.create(SHARE_SHEET_SHARE_ARTICLE_EVENT).withAttribute(ATTRIBUTE_SHARING_SERVICE, sharingService);
        // With an article the enriched Single is written; without one the event carries only the
        // SharingService attribute.
        if (article != null) {
            Single<Event> single = NewsAnalyticsHelperKt.libraryEventWithArticleParameters(event, article);
            LibraryAnalytics.INSTANCE.write(single);
        } else {
            LibraryAnalytics.INSTANCE.write(event);
        }
    }

    public static final void onDidNavigateToAppTab(String tabIdentifier) {
        Intrinsics.checkNotNullParameter(tabIdentifier, "tabIdentifier");
        LibraryAnalytics.INSTANCE.write(Event.Companion.create(DID_NAVIGATE_TO_APP_TAB).withAttribute(ATTRIBUTE_TAB_IDENTIFIER, tabIdentifier));
    }

    public static final void onLinkClickedFromArticle(String url, String publisherId, String articleId) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(publisherId, "publisherId");
        // articleId is not null-checked and is passed on as is.
        Event event = Event.Companion.create(ARTICLE_EXTERNAL_LINK_OPENED).withAttribute("URL", url);
        LibraryAnalytics.INSTANCE.write(NewsAnalyticsHelperKt.libraryEventWithArticleParameters(event, publisherId, articleId));
    }

    public static final void onSectionFrontOpen(Gesture gesture, String tabIdentifier, String sectionName, String sectionAnalyticsData) {
        Intrinsics.checkNotNullParameter(gesture, "gesture");
        Intrinsics.checkNotNullParameter(tabIdentifier, "tabIdentifier");
        Intrinsics.checkNotNullParameter(sectionName, "sectionName");
        // For example Gesture.TAP, tab "home" and section "Sports" give Gesture="tap",
        // TabIdentifier="home", Section="Sports".
        Event event = Event.Companion.create("Section front: open").withAttribute(ATTRIBUTE_GESTURE, gesture.getValue()).withAttribute(ATTRIBUTE_TAB_IDENTIFIER, tabIdentifier).withAttribute(ATTRIBUTE_SECTION, sectionName);
        if (sectionAnalyticsData != null) {
            Map<Object, Object> map;
            try {
                // The text must be a JSON object; for {"id":5,"tags":["a"]} the loop below adds
                // section.analytics_data.id=5 and section.analytics_data.tags=["a"], keeping
                // Jackson's parsed value types rather than strings.
                map = (HashMap) new ObjectMapper().readValue(sectionAnalyticsData, HashMap.class);
            } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
                // Not JSON: fails as the Kotlin call did (an unchecked exception).
                throw new IllegalArgumentException(e);
            }
            // readValue returns null for the JSON literal null, in which case no extra attributes
            // are added.
            if (map != null) {
                // Only string keys are forwarded as prefixed event attributes
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (key instanceof String) {
                        // The result of withAttribute is reassigned so each added attribute is
                        // kept for the next iteration and the final write.
                        event = event.withAttribute("section.analytics_data." + key, value);
                    }
                }
            }
        }
        LibraryAnalytics.INSTANCE.write(event);
    }

    public static final void onSettingsExternalLinkTapped(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        LibraryAnalytics.INSTANCE.write(Event.Companion.create(SETTINGS_EXTERNAL_LINK_TAPPED_EVENT).withAttribute("URL", url));
    }

    public static final void onShareSheetOpen(NewsArticleFeedArticle article) {
        Intrinsics.checkNotNullParameter(article, "article");
        LibraryAnalytics.INSTANCE.write(NewsAnalyticsHelperKt.libraryEventWithArticleParameters(Event.Companion.create("Share sheet: open"), article));
    }

    public static final void registerFirstLaunchIfNeeded(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        // The key's presence is the marker, not its stored value; once it exists the event is
        // never written again for these preferences.
        if (!sharedPreferences.contains("First launch")) {
            LibraryAnalytics.INSTANCE.write(Event.Companion.create("First launch"));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("First launch", true);
            // apply stores the flag asynchronously, after the event has already been handed to
            // LibraryAnalytics.
            editor.apply();
        }
    }
}
