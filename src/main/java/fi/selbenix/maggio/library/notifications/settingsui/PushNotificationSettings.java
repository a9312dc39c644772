/*
 * Works out whether each push notification topic is on by combining the topics declared in the
 * configuration with per-user overrides stored on the user profile. It also passes the global
 * user-visible notification flag straight through to the profile. Reads first look the topic up in
 * the configuration, and an override, when one exists, wins over the topic's auto-enable default.
 * Writes go straight into the profile's override map without checking the configuration.
 */
package fi.selbenix.maggio.library.notifications.settingsui;

import fi.selbenix.common.notifications.PushNotificationTopic;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.UserProfile;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

public final class PushNotificationSettings {
    private final PushNotificationsConfiguration pushNotificationConfig;
    private final UserProfile userProfile;

    public PushNotificationSettings(UserProfile userProfile, PushNotificationsConfiguration pushNotificationConfig) {
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        Intrinsics.checkNotNullParameter(pushNotificationConfig, "pushNotificationConfig");
        this.userProfile = userProfile;
        this.pushNotificationConfig = pushNotificationConfig;
    }

    /**
     * Scans the configured topics in order and returns the first whose id equals the argument, or
     * null when none matches, so with duplicate ids the earliest wins.
     */
    private final PushNotificationTopic topicWithIdentifier(String identifier) {
        PushNotificationTopic topic;
        Iterator<PushNotificationTopic> iterator = this.pushNotificationConfig.getTopics().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                topic = null;
                break;
            }
            topic = iterator.next();
            if (Intrinsics.areEqual(topic.getId(), identifier)) {
                break;
            }
        }
        return topic;
    }

    public final boolean getAreUserVisiblePushNotificationsEnabled() {
        return this.userProfile.getAreUserVisiblePushNotificationsEnabled();
    }

    public final boolean isTopicEnabled(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        PushNotificationTopic topicWithIdentifier = topicWithIdentifier(id);
        // An id missing from the configuration reports false even if the profile holds an override
        // for it.
        if (topicWithIdentifier == null) {
            return false;
        }
        Map<String, Boolean> pushTopicEnableOverrides = this.userProfile.getPushTopicEnableOverrides();
        if (pushTopicEnableOverrides != null) {
            // A null map or a missing entry falls through to the auto-enable default. For example,
            // with autoEnable true and overrides {id: false}, the result is false; with no entry
            // it is true.
            Boolean enabledOverride = pushTopicEnableOverrides.get(topicWithIdentifier.getId());
            if (enabledOverride != null) {
                return enabledOverride.booleanValue();
            }
        }
        return topicWithIdentifier.getAutoEnable();
    }

    public final void setAreUserVisiblePushNotificationsEnabled(boolean enabled) {
        this.userProfile.setAreUserVisiblePushNotificationsEnabled(enabled);
    }

    public final void setTopicEnabled(String id, boolean enabled) {
        Intrinsics.checkNotNullParameter(id, "id");
        Map<String, Boolean> pushTopicEnableOverrides = this.userProfile.getPushTopicEnableOverrides();
        // Builds a new mutable map from the existing overrides, or an empty LinkedHashMap when
        // there are none, and hands the whole map back to the profile's setter. The id is not
        // checked against the configuration, and a repeated call replaces the earlier value for
        // that id.
        Map overrides = pushTopicEnableOverrides != null ? MapsKt.toMutableMap(pushTopicEnableOverrides) : new LinkedHashMap();
        overrides.put(id, Boolean.valueOf(enabled));
        this.userProfile.setPushTopicEnableOverrides(overrides);
    }
}
