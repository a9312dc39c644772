/*
 * Creates a NewsArticleOpener on demand for an activity and a user profile. The tab configurations
 * filtered by tab groups are read once in the constructor to build a single
 * PushNewsArticleProvider, which every opener created afterwards shares; a null result there
 * becomes an empty array. newArticleOpener returns null while the profile has no app config, and
 * attaches a remote article presenter only when that config carries both news settings and
 * remote-article settings.
 */
package fi.selbenix.maggio.library.news;

import android.app.Activity;

import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter;

import kotlin.jvm.internal.Intrinsics;

/** This class creates NewsArticleOpeners */
public final class NewsArticleOpenerController implements NewsArticleOpenerFactory {
    private final Activity activity;
    private final UserProfile userProfile;
    private final PushNewsArticleProvider pushNewsArticleProvider;

    public NewsArticleOpenerController(Activity activity, UserProfile userProfile) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        this.activity = activity;
        this.userProfile = userProfile;
        TabConfiguration[] filteredTabConfigurations = userProfile.getTabConfigurationsFilteredWithTabGroups();
        this.pushNewsArticleProvider = new PushNewsArticleProvider(filteredTabConfigurations != null ? filteredTabConfigurations : new TabConfiguration[0]);
    }

    @Override
    public NewsArticleOpener newArticleOpener() {
        AppConfig appConfig = userProfile.getAppConfig();
        if (appConfig == null) {
            return null;
        }
        // The config is read a second time here. If this read is null, the opener is still
        // created, but without a presenter.
        AppConfig latestAppConfig = userProfile.getAppConfig();
        NewsRemoteArticlePresenter newsRemoteArticlePresenter = null;
        if (latestAppConfig != null) {
            NewsConfig newsConfig = latestAppConfig.newsConfig;
            if (newsConfig != null) {
                RemoteArticlesConfig remoteArticlesConfig = newsConfig.getRemoteArticlesConfig();
                if (remoteArticlesConfig != null) {
                    newsRemoteArticlePresenter = new NewsRemoteArticlePresenter(remoteArticlesConfig);
                }
            }
        }
        return new NewsArticleOpener(pushNewsArticleProvider, userProfile, activity, newsRemoteArticlePresenter);
    }
}
