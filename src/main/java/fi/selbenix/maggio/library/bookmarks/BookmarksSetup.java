/*
 * Decides whether bookmarks are available and publishes the result to the shared Provider holder.
 * It needs a token refresher and a bookmarks configuration in the user profile's app config whose
 * URL parses. If any of these is missing, the holder gets an empty Optional, which replaces any
 * provider published earlier. On success it builds a BookmarksProvider and publishes it. If the
 * reader's Maggio instance is already configured, it also injects the provider there, and then it
 * starts a refresh.
 */
package fi.selbenix.maggio.library.bookmarks;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.util.MaggioPrivateApi;
import fi.selbenix.maggio.reader.Maggio;

import java.net.MalformedURLException;
import java.net.URL;


public final class BookmarksSetup {

    public static final void configureBookmarks(Context context, UserProfile userProfile, AuthorizationTokenRefresher authorizationTokenRefresher, AppdataNetworking appdataNetworking) {
        BookmarksConfiguration bookmarksConfiguration;
        URL bookmarksUrl;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appdataNetworking, "appdataNetworking");
        // Without a refresher, control skips to the empty update at the end, even when a bookmarks
        // configuration exists.
        if (authorizationTokenRefresher != null) {
            // A null userProfile is accepted here and ends the same way as a profile without an
            // app config.
            AppConfig appConfig = userProfile != null ? userProfile.getAppConfig() : null;
            if (appConfig != null) {
                bookmarksConfiguration = appConfig.bookmarksConfiguration;
            } else {
                bookmarksConfiguration = null;
            }
            if (bookmarksConfiguration != null) {
                String url = bookmarksConfiguration.getUrl();
                // A malformed URL is logged and handled like a missing one rather than thrown, so
                // a bad configuration only disables bookmarks.
                try {
                    bookmarksUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    bookmarksUrl = null;
                }
                if (bookmarksUrl == null) {
                    Provider.INSTANCE.getBookmarksProvider().update(fi.selbenix.common.Optional.Companion.empty());
                    return;
                }
                BookmarksProvider bookmarksProvider = new BookmarksProvider(bookmarksUrl, appdataNetworking, AndroidVersionUtils.legacyPreferences(context), userProfile, authorizationTokenRefresher);
                Provider.INSTANCE.getBookmarksProvider().update(new fi.selbenix.common.Optional<>(bookmarksProvider));
                // If Maggio is not configured yet, the injection is skipped, but the provider is
                // still published and refreshed.
                if (Maggio.isInstanceConfigured()) {
                    Maggio instance = Maggio.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
                    MaggioPrivateApi.injectBookmarksGateway(instance, bookmarksProvider);
                }
                // Refresh runs only after the provider is published and injected, so both places
                // already hold it when loading starts.
                bookmarksProvider.refresh();
                return;
            }
            Provider.INSTANCE.getBookmarksProvider().update(fi.selbenix.common.Optional.Companion.empty());
            return;
        }
        Provider.INSTANCE.getBookmarksProvider().update(fi.selbenix.common.Optional.Companion.empty());
    }
}
