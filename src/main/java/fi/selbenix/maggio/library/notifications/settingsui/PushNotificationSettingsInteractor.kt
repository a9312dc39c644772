/*
 * Keeps the push notification settings for the settings screen and turns them into a view model.
 * Each change from the UI logs an analytics event, writes the new value to
 * PushNotificationSettings, asks NotificationsManager to update registration, then sends a freshly
 * built view model to the listener. Only one listener is held: addListener replaces any earlier
 * one and sends it the current state at once.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.maggio.library.analytics.onMasterSwitchChange
import fi.selbenix.maggio.library.analytics.onTopicDidChangeSelection
import fi.selbenix.maggio.library.notifications.NotificationsManager

class PushNotificationSettingsInteractor(
    private val notificationsManager: NotificationsManager,
    private val pushSettings: PushNotificationSettings,
    private val pushNotificationConfig: PushNotificationsConfiguration,
) {
    /**
     * Stays null until addListener is called; updates posted before then are dropped.
     */
    private var listener: Listener? = null

    private fun postViewModelUpdate() {
        listener?.onViewModelUpdate(viewModel())
    }

    fun addListener(listener: Listener) {
        this.listener = listener
        postViewModelUpdate()
    }

    private fun updateRegistration() {
        notificationsManager.updateRegistration()
    }

    fun setMasterSwitchEnabled(enabled: Boolean) {
        onMasterSwitchChange(enabled)
        // The setting is written before the view model is rebuilt, so the update sent below
        // already shows the new value.
        pushSettings.areUserVisiblePushNotificationsEnabled = enabled
        updateRegistration()
        postViewModelUpdate()
    }

    fun setTopicEnabled(identifier: String, enabled: Boolean) {
        onTopicDidChangeSelection(identifier, enabled)
        pushSettings.setTopicEnabled(identifier, enabled)
        updateRegistration()
        postViewModelUpdate()
    }

    /**
     * Built anew on each call from the stored settings and the configuration; nothing is cached.
     */
    fun viewModel(): ViewModel {
        val masterSwitchOn = pushSettings.areUserVisiblePushNotificationsEnabled
        val topicsDescription = pushNotificationConfig.topicsDescription

        val topics = pushNotificationConfig.topics
        // Topics whose name is null or empty get no row, which is why name!! below cannot fail;
        // for example, topics named "News", "" and null yield one row.
        val filteredTopics = topics.filter { !it.name.isNullOrEmpty() }
        val mappedTopics = filteredTopics.map { topic ->
            Topic(
                id = topic.id,
                name = topic.name!!,
                description = topic.description,
                checked = pushSettings.isTopicEnabled(topic.id),
                // Topics can only be toggled while the master switch is on
                enabled = masterSwitchOn,
            )
        }

        return ViewModel(
            masterSwitchOn = masterSwitchOn,
            topicsDescription = topicsDescription,
            topics = mappedTopics,
        )
    }

    interface Listener {
        fun onViewModelUpdate(viewModel: ViewModel)
    }

    data class ViewModel(
        val masterSwitchOn: Boolean,
        val topicsDescription: String,
        val topics: List<Topic>,
    )

    data class Topic(
        val id: String,
        val name: String,
        val description: String?,
        val checked: Boolean,
        val enabled: Boolean,
    )
}
