package fi.selbenix.maggio.library.io.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.appconfig.RemoteReporting;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.bookmarks.BookmarksConfiguration;
import fi.selbenix.maggio.library.model.PaywallConfiguration;
import fi.selbenix.maggio.library.model.PrivacyPolicyConfiguration;
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.reviews.ReviewPromptConfig;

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
    @SerializedName("privacy_policy")
    public PrivacyPolicyConfiguration privacyPolicyConfiguration;
    @SerializedName("review_prompt")
    public ReviewPromptConfig reviewPromptConfig;
    public SpecialTabsConfiguration specialTabsConfiguration;
    public boolean hasBooksConfig;
    @SerializedName("paywall")
    public PaywallConfiguration paywallConfiguration;

    public static AppConfig fromJson(String json) {
        return new Gson().fromJson(json, AppConfig.class);
    }
}
