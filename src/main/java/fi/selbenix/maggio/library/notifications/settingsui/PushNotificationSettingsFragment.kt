/*
 * Shows a panel where the user turns push notifications on or off, both overall and for each
 * topic. onCreate gathers a notifications manager, user profile and push configuration from
 * Provider, builds an interactor and registers itself as its listener. onCreateView inflates the
 * panel and wires the master switch to the interactor and the close button and dark backdrop to
 * closing the panel. Each switch change goes to the interactor, which calls back onViewModelUpdate
 * with a fresh view model that updateViews draws. onStart redraws from the interactor because the
 * first update, sent from onCreate, arrives before any view exists.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.IPushNotificationConfigProvider
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.util.LocaleContextHolder

public class PushNotificationSettingsFragment : Fragment(), PushNotificationSettingsInteractor.Listener {
    private lateinit var interactor: PushNotificationSettingsInteractor

    /**
     * Returns an empty set instead of the default extras, so view model factories using this
     * fragment get no application, saved-state or arguments entries from it.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any dependency is missing, onCreate ends here and leaves interactor unassigned: the
        // fragment then shows no view.
        val context = context ?: return
        val notificationsManager = Provider.notificationsManager.get() as? NotificationsManager ?: return
        val userProfile = UserProfile.newInstance(context) ?: return
        val configProvider = Provider.pushNotificationConfigProvider.get() as? IPushNotificationConfigProvider ?: return
        val pushNotificationConfig = configProvider.getPushNotificationConfig() ?: return

        // The same configuration object feeds both the stored settings and the interactor, so the
        // topic ids it lists are the ones looked up in the settings.
        interactor = PushNotificationSettingsInteractor(
            notificationsManager = notificationsManager,
            pushSettings = PushNotificationSettings(userProfile, pushNotificationConfig),
            pushNotificationConfig = pushNotificationConfig,
        )
        // addListener posts a view model at once; here view is still null, so updateViews returns
        // without drawing anything.
        interactor.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing interactor means onCreate returned early; returning null gives the fragment no
        // view, and later update calls stop at updateViews' null view check.
        if (!::interactor.isInitialized) return null
        val v = inflater.inflate(R.layout.m_fragment_push_notification_settings_ui, container, false)
        val topicsList = v.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return null
        val darkBackgroundView = v.findViewById<View>(R.id.m_push_notification_settings_ui_dark_background) ?: return null

        topicsList.layoutManager = object : LinearLayoutManager(context) {}
        // The master switch is the only control that changes the overall setting; its state is
        // sent straight to the interactor, which answers with a new view model.
        v.findViewById<SwitchCompat>(R.id.push_notifications_ui_master_switch)!!.setOnCheckedChangeListener { _, isChecked ->
            interactor.setMasterSwitchEnabled(isChecked)
        }

        // Tapping outside the settings panel closes it
        darkBackgroundView.setOnClickListener { dismissFragment() }

        setupCloseButton(v)
        localizeViews(v)

        return v
    }

    private fun dismissFragment() {
        // Closing is left to the navigation coordinator; if Provider holds none, the tap does
        // nothing.
        getNavigationCoordinator()?.closePushNotificationSettingsUI()
    }

    private fun getNavigationCoordinator(): NavigationCoordinator? {
        // The nullable cast lets a null value through, while a value of any other type throws
        // ClassCastException.
        return Provider.navigationCoordinator.value as NavigationCoordinator?
    }

    override fun onStart() {
        super.onStart()
        // Draws the current state whenever the fragment becomes visible, which also covers the
        // update that arrived before the view was created.
        if (::interactor.isInitialized) updateViews(interactor.viewModel())
    }

    /**
     * Called after each setting change made through the interactor, and once when the listener is
     * added.
     */
    override fun onViewModelUpdate(viewModel: PushNotificationSettingsInteractor.ViewModel) {
        updateViews(viewModel)
    }

    private fun localizeViews(view: View) {
        val localeContext = LocaleContextHolder.getLocaleContext()
        // The label is read through the locale context held by LocaleContextHolder, not through
        // the fragment's own resources.
        view.findViewById<SwitchCompat>(R.id.push_notifications_ui_master_switch)!!.text = localeContext.getString(R.string.ui_enable_push_notifications)
    }

    private fun setupCloseButton(view: View) {
        val closeButton = view.findViewById<Button>(R.id.m_push_notification_settings_close_button)
        closeButton!!.setOnClickListener { dismissFragment() }
    }

    private fun updateViews(viewModel: PushNotificationSettingsInteractor.ViewModel) {
        // Before onCreateView or after the view is destroyed there is nothing to draw, so the
        // update is dropped.
        val view = this.view ?: return
        val masterSwitch = view.findViewById<SwitchCompat>(R.id.push_notifications_ui_master_switch) ?: return
        val topicsList = view.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return
        masterSwitch.isChecked = viewModel.masterSwitchOn
        view.findViewById<TextView>(R.id.push_notifications_ui_topics_description)!!.text = viewModel.topicsDescription
        val inflater = layoutInflater
        // A new adapter is set on every update and captures this view model, so each row is
        // rebound from the latest snapshot rather than from edited list data.
        topicsList.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount(): Int {
                return viewModel.topics.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val v = inflater.inflate(R.layout.m_push_notification_topic_setting, parent, false)
                return ViewHolder(v)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val v = holder.itemView
                val toggle = v.findViewById<SwitchCompat>(R.id.push_notification_topic_switch) ?: return
                val description = v.findViewById<TextView>(R.id.push_notification_topic_description) ?: return

                val topic = viewModel.topics[position]
                // A recycled row still carries the listener of its previous topic
                toggle.setOnCheckedChangeListener(null)
                toggle.text = topic.name
                // Follows the master switch: with it off, every topic row is shown but cannot be
                // toggled.
                toggle.isEnabled = topic.enabled
                toggle.isChecked = topic.checked
                description.text = topic.description
                // The listener captures this row's topic id, so a change always reaches the
                // interactor for the topic currently bound.
                toggle.setOnCheckedChangeListener { _, isChecked -> interactor.setTopicEnabled(topic.id, isChecked) }
            }
        }
    }

    /**
     * Plain holder; onBindViewHolder looks up the row's child views each time it binds.
     */
    public class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    public companion object {
        /**
         * The fragment reads no arguments, so the bundle stays empty.
         */
        public fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = PushNotificationSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
