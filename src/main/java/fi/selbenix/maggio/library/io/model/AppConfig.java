/*
 * Gson reads the app config JSON through fromJson, which puts each value under its @SerializedName
 * key into the public field of that name; a key absent from the JSON leaves its field null, false
 * or zero. The transient fields are skipped by Gson and come from other code. getTabsForGroup
 * joins the tab groups to the tab configurations by tab identifier, and containsIssues, and
 * through it isEditionsSdkEnabled, read the same tabConfigurations array, so both answer the same
 * way.
 */
package fi.selbenix.maggio.library.io.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.appconfig.RemoteReporting;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.bookmarks.BookmarksConfiguration;
import fi.selbenix.maggio.library.model.CmpConfig;
import fi.selbenix.maggio.library.model.PaywallConfiguration;
import fi.selbenix.maggio.library.model.PrivacyPolicyConfiguration;
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.news.NewsConfig;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfigurationDeserializer;
import fi.selbenix.maggio.library.reviews.ReviewPromptConfig;
import fi.selbenix.maggio.library.ui.config.AppLogoPosition;
import fi.selbenix.maggio.library.ui.config.AppUiConfiguration;
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration;
import fi.selbenix.maggio.library.ui.config.NavigationMode;
import fi.selbenix.maggio.library.ui.config.TopBarConfig;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;

import java.util.ArrayList;

import java.util.List;

/**
 * The app config that the distribution service sends (the JSON that AppConfigUpdate stores), read
 * by Gson; AppConfigParser fills the parts it builds by hand.
 */
public class AppConfig {
    @SerializedName("asset_pack_manifest_url")
    public String assetPackManifestUrl;
    @SerializedName("entitlements_url")
    public String entitlementsUrl;
    @SerializedName("entitlements_method")
    public String entitlementsMethod;
    @SerializedName("authentication_url")
    public String authenticationUrl;
    @SerializedName("registration_url")
    public String registrationUrl;
    @SerializedName("alert")
    public AlertConfiguration alertConfiguration;
    @SerializedName("remote_reporting")
    public List<RemoteReporting> remoteReporting;
    @SerializedName("show_on_launch")
    public ShowOnLaunchConfiguration[] showOnLaunchConfigurations;
    @SerializedName("in_app_update")
    public InAppUpdateConfig inAppUpdateConfig;
    @SerializedName("push_notifications")
    public PushNotificationsConfiguration pushNotificationsConfiguration;
    @SerializedName("tab_groups")
    public TabGroupConfig[] tabGroups;
    @SerializedName("bookmarks")
    public BookmarksConfiguration bookmarksConfiguration;
    @SerializedName("bookshelf_list")
    public fi.selbenix.maggio.library.bookshelflist.BookshelfListConfig bookshelfListConfig;
    @SerializedName("privacy_policy")
    public PrivacyPolicyConfiguration privacyPolicyConfiguration;
    @SerializedName("review_prompt")
    public ReviewPromptConfig reviewPromptConfig;
    @SerializedName("tabs_configuration")
    public TabConfiguration[] tabConfigurations;
    @SerializedName("paywall")
    public PaywallConfiguration paywallConfiguration;
    @SerializedName("navigation_mode")
    public NavigationMode navigationMode;
    @SerializedName("app_logo_position")
    public AppLogoPosition appLogoPosition;
    /**
     * A primitive field, so an absent key reads as false rather than null.
     */
    @SerializedName("disable_article_swiper_overscroll_fix")
    public boolean disableArticleSwiperOverscrollFix;
    /** The asset-pack file that holds the n3k layout spec of the news lists. */
    @SerializedName("layout_spec_asset")
    public String layoutSpecAsset;
    @SerializedName("analytics_configuration")
    public HttpAnalyticsConfiguration analyticsConfiguration;
    /**
     * Kept as a raw JsonElement tree with no type mapping, so any CMP settings shape is accepted;
     * getExternalCmpConfigJson turns it back into JSON text.
     */
    @SerializedName("external_cmp")
    public JsonElement externalCmpConfigJsonElement;
    // Built by AppConfigParser from the same JSON (transient: Gson leaves them alone).
    public transient SpecialTabsConfiguration specialTabsConfiguration;
    /**
     * A primitive field that Gson skips, so it stays false until other code sets it.
     */
    public transient boolean hasBooksConfig;
    public transient AppColorConfiguration colorsConfiguration;
    public transient AppUiConfiguration appUiConfiguration;
    public transient NewsConfig newsConfig;
    public transient CmpConfig externalCmpConfig;
    public transient TopBarConfig topBarConfig;
    public transient BottomTabBarConfiguration bottomTabBarConfiguration;
    public transient MiniplayerConfig miniplayerConfig;
    public transient OAuth2Config oauth2Config;

    /** The external CMP's settings as JSON text, or null. */
    public String getExternalCmpConfigJson() {
        return externalCmpConfigJsonElement == null ? null : externalCmpConfigJsonElement.toString();
    }

    /** The tabs of the named tab group, in the group's order. */
    public List<TabConfiguration> getTabsForGroup(String groupName) {
        // A new list is built on each call, so callers may change it; it stays empty when either
        // array is missing.
        List<TabConfiguration> tabs = new ArrayList<>();
        if (tabGroups == null || tabConfigurations == null) return tabs;
        for (TabGroupConfig group : tabGroups) {
            // Every group with a matching name adds its tabs, so two groups sharing a name give
            // the tabs of both, one after the other.
            if (!group.getName().equals(groupName) || group.getTabs() == null) continue;
            // The order comes from the group's id list, not from tabConfigurations. For example,
            // ids ["a","b"] against configurations [b, a] give [a, b]. An id with no matching
            // configuration adds nothing, and an id matched by two configurations adds both.
            for (String id : group.getTabs()) {
                for (TabConfiguration tab : tabConfigurations) {
                    if (id.equals(tab.getIdentifier())) tabs.add(tab);
                }
            }
        }
        return tabs;
    }

    /** Whether a tab shows editions (any tab that is not a news tab). */
    public boolean containsIssues() {
        // With no tab configurations the app counts as having no edition tabs.
        if (tabConfigurations == null) return false;
        for (TabConfiguration tab : tabConfigurations) {
            // The first non-news tab ends the search; an empty array falls through to false.
            if (!tab.isNewsTab()) return true;
        }
        return false;
    }

    public static AppConfig fromJson(String json) {
        // A new Gson with the news feed client deserializer is built on each call, so that type is
        // read by the custom deserializer and every other field by reflection. Malformed JSON
        // makes Gson throw JsonSyntaxException.
        return new com.google.gson.GsonBuilder().registerTypeAdapter(NewsFeedClientConfiguration.class, new NewsFeedClientConfigurationDeserializer()).create().fromJson(json, AppConfig.class);
    }
    /** The settings screen's look and its extra button groups (createSettingsViewModel). */
    @SerializedName("settings_view")
    public SettingsViewConfiguration settingsViewConfiguration;
    // Read by the library screens (ui).
    @SerializedName("hide_header_on_scroll")
    public boolean hideHeaderOnScroll;
    /**
     * Read by Gson like the fields above, even though it is declared after the methods.
     */
    @SerializedName("library_editions_display_config")
    public fi.selbenix.maggio.library.ui.config.LibraryEditionsDisplayConfig libraryEditionsDisplayConfig;
    @SerializedName("login_view")
    public LoginViewConfiguration loginViewConfiguration;
    @SerializedName("editions_issue_metadata_url")
    public String editionsIssueMetadataUrl;

    /** The editions catalog's issue metadata URL; the editions paywall exists only with one. */
    public String getEditionsIssueMetadataUrl() {
        // Returned as parsed, so it is null when the config has no such key.
        return editionsIssueMetadataUrl;
    }

    /** The editions pages (latest, product, springboard, bookmarks, downloads) run when the config has edition tabs. */
    public boolean isEditionsSdkEnabled() {
        // Delegates to containsIssues, so both answers always agree.
        return containsIssues();
    }
}
