/*
 * Builds the ordered list of tabs to show from the user profile's tab configurations and hands it
 * to a weakly held listener whenever that list changes. The constructor registers for app config
 * updates and computes the first list. updateFromUserProfile runs again on every app config update
 * and whenever a tracked news feed changes between having and not having articles. Each run
 * narrows the configurations to the optional identifier list and orders them by it, adding
 * placeholder tabs for special identifiers. It then subscribes to news feeds not seen before and
 * drops news tabs whose loaded feed shows nothing.
 */
package fi.selbenix.maggio.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.news.NewsFeed;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder;
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TabConfigurationProvider implements UserProfile.AppConfigListener, NewsFeedProviderImpl.NewsFeedUpdateListener {
    private final UserProfile userProfile;
    /**
     * Held weakly, so the listener can be collected while this provider lives; updates found after
     * that are simply not delivered.
     */
    private final WeakReference<UpdateListener> updateListener;
    /**
     * Tab identifiers in display order; null means every configuration from the profile is shown
     * in the profile's own order.
     */
    private final List<String> tabs;
    /**
     * Starts null, so the first update in the constructor never compares equal to it and is always
     * stored and delivered, even when the result is an empty array.
     */
    private TabConfiguration[] currentTabConfigurations;
    /**
     * Keyed by news feed URL: a key's presence means subscription to that feed was already
     * attempted, and the value records whether the feed last reported articles, starting as true.
     */
    private final HashMap<String, Boolean> currentNewsContentStatus;

    /**
     * Creates a new tab configuration provider.
     * @param userProfile The user profile to use.
     * @param updateListener A listener to notify when the tab configuration changes.
     * @param tabs The identifiers of the tabs to show, or null.
     */
    public TabConfigurationProvider(@NonNull UserProfile userProfile, @NonNull WeakReference<UpdateListener> updateListener, @Nullable List<String> tabs) {
        // Must be created before updateFromUserProfile below, which fills it through
        // listenToChangesInNewsContent.
        this.currentNewsContentStatus = new HashMap<String, Boolean>();

        this.userProfile = userProfile;
        this.updateListener = updateListener;
        this.tabs = tabs;

        userProfile.addAppConfigListener(this);

        // Computes and delivers the first tab list; the listener is called here if it is still
        // reachable.
        updateFromUserProfile();
    }

    /**
     * Rebuilds configs in the order of the tabs list, keeping each listed identifier found in
     * configs plus the three special ones, which get a new configuration with only the identifier
     * set and a null title. Unknown identifiers are skipped, and an identifier listed twice gives
     * that tab twice. Example: configs [news, sport] and tabs [_settings_, sport, x] give
     * [settings placeholder, sport].
     */
    private TabConfiguration[] addSpecialTabs(TabConfiguration[] configs) {
        if (configs == null) {
            return null;
        }

        // If two configs share an identifier, the later one replaces the earlier in this lookup.
        Map<String, TabConfiguration> identifierMap = new LinkedHashMap<String, TabConfiguration>();

        for (TabConfiguration config : configs) {
            identifierMap.put(config.getIdentifier(), config);
        }

        List<String> tabs = this.tabs;
        if (tabs != null) {
            List<TabConfiguration> configList = new ArrayList<TabConfiguration>();
            for (String identifier : tabs) {
                TabConfiguration config = identifierMap.get(identifier);
                if (config == null) {
                    if ("_bookmarks_".equals(identifier)) {
                        config = new TabConfiguration();
                        config.setIdentifier("_bookmarks_");
                        config.title = null;
                    } else if ("_downloads_".equals(identifier)) {
                        config = new TabConfiguration();
                        config.setIdentifier("_downloads_");
                        config.title = null;
                    } else if ("_settings_".equals(identifier)) {
                        config = new TabConfiguration();
                        config.setIdentifier("_settings_");
                        config.title = null;
                    }
                }

                if (config != null) {
                    configList.add(config);
                }
            }

            return configList.toArray(new TabConfiguration[0]);
        }

        // Without an explicit tab list all configurations stay, in their own order.
        return configs;
    }

    /**
     * For each news tab, the feed URL is marked as seen with status true before the factory
     * lookup. A missing factory or provider is therefore not looked up again for that URL on later
     * runs.
     */
    private void listenToChangesInNewsContent(TabConfiguration[] configs) {
        if (configs == null) {
            return;
        }

        for (TabConfiguration config : configs) {
            if (config.isNewsTab()) {
                if (!this.currentNewsContentStatus.containsKey(config.newsFeedConfig.getUrl())) {
                    this.currentNewsContentStatus.put(config.newsFeedConfig.getUrl(), true);
                    NewsFeedProviderFactory factory = NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
                    if (factory != null) {
                        NewsFeedProviderImpl newsFeedProvider = factory.getNewsFeedProvider(config.newsFeedConfig);
                        if (newsFeedProvider != null) {
                            newsFeedProvider.addListener(this);
                        }
                    }
                }
            }
        }
    }

    private void updateFromUserProfile() {
        TabConfiguration[] configs = this.userProfile.getTabConfigurationsFilteredWithTabGroups();

        // With a tab list, only configurations whose identifier is listed survive. If the profile
        // returns null, configs stays null, addSpecialTabs returns null and the result is an empty
        // array, so not even special tabs appear.
        List<String> tabs = this.tabs;
        if (tabs != null) {
            TabConfiguration[] userProfileConfigs = this.userProfile.getTabConfigurationsFilteredWithTabGroups();
            if (userProfileConfigs != null) {
                List<TabConfiguration> configList = new ArrayList<TabConfiguration>();
                for (TabConfiguration config : userProfileConfigs) {
                    if (tabs.contains(config.getIdentifier())) {
                        configList.add(config);
                    }
                }

                configs = configList.toArray(new TabConfiguration[0]);
            } else {
                configs = null;
            }
        }

        // Special tabs and tab-list ordering are applied before subscribing and filtering, so
        // placeholders (which are not news tabs) always pass the filter below.
        configs = addSpecialTabs(configs);
        // Subscribing happens before the content filter, so feeds whose tabs are currently hidden
        // still report updates that can bring their tab back.
        listenToChangesInNewsContent(configs);

        List<TabConfiguration> filteredConfigList = new ArrayList<TabConfiguration>();
        if (configs != null) {
            for (TabConfiguration config : configs) {
                if (config.isNewsTab()) {
                    // A news tab is kept when its feed is not loaded yet, has at least one visible
                    // item, or has an asset. A loaded feed with no visible items and no asset
                    // hides the tab, and a missing factory or provider hides it too.
                    NewsFeedProviderFactory factory = NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
                    if (factory != null) {
                        NewsFeedProviderImpl newsFeedProvider = factory.getNewsFeedProvider(config.newsFeedConfig);
                        if (newsFeedProvider != null) {
                            final NewsFeed feed = newsFeedProvider.getFeed();
                            final boolean noContentInFeed = feed == null;
                            final boolean isContentInFeed = feed != null && feed.getVisibleItems() != null && feed.getVisibleItems().size() > 0;
                            final boolean feedHasAsset = feed != null && feed.getAsset() != null;
                            if (noContentInFeed || isContentInFeed || feedHasAsset) {
                                filteredConfigList.add(config);
                            }
                        }
                    }
                } else {
                    filteredConfigList.add(config);
                }
            }
        }

        TabConfiguration[] filteredConfigs = filteredConfigList.toArray(new TabConfiguration[0]);
        // Arrays.equals compares element by element with equals, so an identical result causes no
        // callback.
        if (!Arrays.equals(filteredConfigs, this.currentTabConfigurations)) {
            this.currentTabConfigurations = filteredConfigs;

            UpdateListener listener = this.updateListener.get();
            if (listener != null) {
                listener.onTabConfigurationUpdated(filteredConfigs);
            }
        }
    }

    /**
     * This method can be called to get the current tab configurations.
     * You can also listen to the updates by implementing this class's UpdateListener.
     * @return Fully filtered and processed tab configurations.
     */
    public TabConfiguration[] getCurrentTabConfigurations() {
        // Returns the stored array itself; it is also the baseline the next update compares
        // against.
        return currentTabConfigurations;
    }

    public void setCurrentTabConfigurations(TabConfiguration[] currentTabConfigurations) {
        // Replaces the comparison baseline without notifying the listener; the next update is
        // delivered only if its result differs from this value.
        this.currentTabConfigurations = currentTabConfigurations;
    }

    // UserProfile.AppConfigListener.
    @Override
    public void onAppConfigUpdated() {
        // Recomputes from the profile; the listener hears about it only if the filtered result
        // changed.
        updateFromUserProfile();
    }

    // NewsFeedProviderImpl.NewsFeedUpdateListener.
    @Override
    public void onNewsFeedUpdated(@NonNull String feedUrl, @Nullable NewsFeed feed) {
        // An unknown URL gives null, which never equals a boolean, so its status is always
        // recorded and a recompute follows.
        Boolean existingStatus = currentNewsContentStatus.get(feedUrl);
        boolean hasArticles = feed != null && feed.getArticles() != null && !feed.getArticles().isEmpty();
        // Only a change of status recomputes. Example: a feed subscribed with status true that
        // then loads with articles causes no recompute, while one that loads empty flips to false
        // and recomputes, which may hide its tab.
        if (!Objects.equals(existingStatus, hasArticles)) {
            currentNewsContentStatus.put(feedUrl, hasArticles);
            updateFromUserProfile();
        }
    }

    /**
     * Implement this interface to react to updates in the tab
     * configurations.
     */
    public interface UpdateListener {
        /**
         * Receives the new filtered array, only when it differs from the previous one.
         */
        void onTabConfigurationUpdated(TabConfiguration[] configs);
    }
}
