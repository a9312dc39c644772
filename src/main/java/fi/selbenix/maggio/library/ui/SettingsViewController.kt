/*
 * Drives the settings page as a RecyclerView adapter whose rows come from a view model built
 * asynchronously by createSettingsViewModel inside refresh. Refresh runs at construction, on app
 * config updates, on a change to one preference key, on each news caching status the cache emits,
 * and after toggle selections. Until the first model arrives a busy view covers the list. Each
 * row's view type encodes its kind, and for button groups its button count, so onCreateViewHolder
 * can build a holder with matching slots. Taps are routed to a SettingsPageInteractor, and
 * onDestroy detaches the preferences listener.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSettingsPageBinding
import fi.selbenix.maggio.library.standalone.databinding.MViewExtraSettingsCardBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemAppVersionBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemButtonBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemToggleBinding
import fi.selbenix.maggio.library.ui.config.configureButtonStyle
import fi.selbenix.maggio.library.ui.config.configureTextButtonStyle
import fi.selbenix.maggio.library.util.LocaleContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Serves as the list adapter and as a listener for both app config changes and shared preference
 * changes. With a null settingsNewsCache, refresh uses an Inactive status and a cache size of 0,
 * and no status collector is started.
 */
internal class SettingsViewController(
    internal val binding: MFragmentSettingsPageBinding,
    internal val context: Activity,
    internal val localeContext: LocaleContext,
    internal val userProfile: UserProfile,
    private val inflater: LayoutInflater,
    private val coroutineScope: CoroutineScope,
    internal val settingsNewsCache: SettingsNewsCache?,
) :
    RecyclerView.Adapter<SettingsItemHolder>(),
    UserProfile.AppConfigListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null until the first refresh completes, so getItemCount is 0 before then. The previous model
     * is passed back into createSettingsViewModel so it can report only the changed rows.
     */
    internal var viewModel: SettingsViewModel? = null
    /**
     * Kept so onDestroy can unregister from the same object. It stays null when legacyPreferences
     * returns null.
     */
    private var prefs: SharedPreferences? = null

    private val interactor = SettingsPageInteractor(context, settingsNewsCache)
    /**
     * Collects every status the cache emits in coroutineScope and refreshes with it, since drop(0)
     * lets all values through. The collector runs as long as that scope does.
     */
    private val newsCacheListener =
        settingsNewsCache?.cachingStatus?.drop(0)?.onEach { refresh(newsCachingStatus = it) }?.launchIn(coroutineScope)

    /**
     * Property initializers run first in declaration order, so interactor and the status collector
     * already exist when this first refresh shows the busy view.
     */
    init {
        refresh()
        userProfile.addAppConfigListener(this)
        // Inside apply, this is the preferences object, so the adapter is named explicitly as the
        // listener.
        prefs = AndroidVersionUtils.legacyPreferences(context)?.apply {
            registerOnSharedPreferenceChangeListener(this@SettingsViewController)
        }
    }

    /**
     * The holder is cast to the subclass matching the item. This holds because onCreateViewHolder
     * built it from the view type getItemViewType gave this position. With no model or no item at
     * the position, binding is skipped and logged.
     */
    override fun onBindViewHolder(holder: SettingsItemHolder, position: Int) {
        val viewModel = this.viewModel ?: run {
            Log.warn { "No view model available" }
            return
        }
        val viewModelItem = viewModel.items.getOrNull(position) ?: run {
            Log.warn { "No view model item found for position: $position, view model: ${this.viewModel}" }
            return
        }
        val uiDefaults = viewModel.uiDefaults

        when (viewModelItem) {
            is SettingsViewModelItem.AppVersion -> {
                holder.itemView.background = null
                (holder as SettingsItemHolder.AppVersion).binding.appVersionTextView.text = viewModelItem.text
                holder.binding.appVersionTextView.setOnClickListener {
                    onButtonClick(viewModelItem.button)
                }
            }
            is SettingsViewModelItem.ButtonGroup -> {
                // Applied only when defaults define a card background. Otherwise the holder keeps
                // whatever background it already has.
                uiDefaults.cardBackground?.let {
                    holder.itemView.background = backgroundDrawable(it)
                }
                (holder as SettingsItemHolder.ButtonGroup).let { viewHolder ->
                    viewHolder.binding.extraSettingsTitle.visibility = View.GONE
                    // The title was hidden first so that a holder recycled from a titled group
                    // does not keep showing an old title.
                    viewModelItem.title?.let {
                        val titleView = viewHolder.binding.extraSettingsTitle
                        titleView.text = it
                        titleView.visibility = View.VISIBLE
                        (viewModelItem.uiConfig ?: uiDefaults).titleFont?.let { font ->
                            titleView.typeface = font.typeface
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size)
                        }
                        // As with the font, a group's uiConfig replaces uiDefaults as a whole, so
                        // a config without titleColor leaves the color unchanged even when
                        // defaults have one.
                        val titleColor = (viewModelItem.uiConfig ?: uiDefaults).titleColor
                        titleColor?.let { color -> titleView.setTextColor(color) }
                    }
                    // Indexing by i is in range because the holder was created with exactly
                    // items.size button slots. For example, a group of three buttons gets view
                    // type BUTTON_GROUP.ordinal + 3, which yields three slots.
                    viewModelItem.items.forEachIndexed { i, item ->
                        val buttonViewHolder = viewHolder.items[i]
                        // Each slot toggles between a plain button and a progress row. Both
                        // branches set the visibility of both parts, so a recycled slot shows only
                        // the right one.
                        when (item) {
                            is SettingsButton -> {
                                buttonViewHolder.button.text = item.title
                                buttonViewHolder.button.setOnClickListener {
                                    onButtonClick(item)
                                }
                                buttonViewHolder.button.isEnabled = item.isEnabled

                                item.uiConfig?.let {
                                    configureSettingsButtonStyle(buttonViewHolder.button, it)
                                }

                                buttonViewHolder.button.visibility = View.VISIBLE
                                buttonViewHolder.progressContainer.visibility = View.GONE
                                // The hidden cancel button loses its listener, so it cannot still
                                // fire an earlier cancel action.
                                buttonViewHolder.cancelButton.setOnClickListener(null)
                            }
                            is SettingsButtonProgress -> {
                                // The plain button's listener is left in place but the button is
                                // hidden, so only the cancel button can be tapped.
                                buttonViewHolder.button.visibility = View.GONE
                                buttonViewHolder.progressContainer.visibility = View.VISIBLE

                                val progress = item.progress
                                buttonViewHolder.progressBar.progress = progress

                                buttonViewHolder.cancelButton.text =
                                    item.cancelButton.title
                                buttonViewHolder.cancelButton.setOnClickListener {
                                    onButtonClick(item.cancelButton)
                                }
                                item.cancelButton.uiConfig?.let {
                                    configureTextButtonStyle(buttonViewHolder.cancelButton, it)
                                }
                                buttonViewHolder.cancelButton.isEnabled = item.cancelButton.isEnabled
                            }
                        }
                    }
                    // The description is hidden when absent so a recycled card does not show
                    // another group's text.
                    viewModelItem.description?.let {
                        viewHolder.binding.settingsItemGroupDescription.text = it
                        viewHolder.binding.settingsItemGroupDescription.visibility = View.VISIBLE
                    } ?: run {
                        viewHolder.binding.settingsItemGroupDescription.visibility = View.GONE
                    }
                }
            }
            is SettingsViewModelItem.Toggle -> {
                uiDefaults.cardBackground?.let {
                    holder.itemView.background = backgroundDrawable(it)
                }
                (holder as SettingsItemHolder.Toggle).let { viewHolder ->
                    viewHolder.binding.settingsItemToggleDescription.text = viewModelItem.description
                    viewHolder.binding.settingsItemToggleToggle.setToggleButtons(viewModelItem.toggleStrings)
                    // The selection is shown with no listener set, so binding fires no action.
                    viewHolder.binding.settingsItemToggleToggle.setSelectionListener(null)
                    viewHolder.binding.settingsItemToggleToggle.setSelected(viewModelItem.selectedIndex)
                    // The listener is attached after setSelected, so only user selections reach
                    // these handlers. Toggle types other than zoom and storage do nothing.
                    viewHolder.binding.settingsItemToggleToggle.setSelectionListener { index ->
                        when (viewModelItem.toggleType) {
                            ToggleType.ZOOM_ADJUST -> onZoomLevelSelection(index)
                            ToggleType.STORAGE_SELECTION -> onStorageSelection(index)
                            else -> {}
                        }
                    }
                    val toggleTitle = viewHolder.binding.settingsItemToggleTitle
                    toggleTitle.text = viewModelItem.title
                    // Title styling comes only from uiDefaults here. The item's uiConfig below
                    // styles only the toggle itself.
                    uiDefaults.titleFont?.let { font ->
                        toggleTitle.typeface = font.typeface
                        toggleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size)
                    }
                    uiDefaults.titleColor?.let { color -> toggleTitle.setTextColor(color) }
                    viewModelItem.uiConfig?.let { config ->
                        config.toggleFont?.let { font ->
                            viewHolder.binding.settingsItemToggleToggle.setTypeFace(font.typeface, font.size)
                        }
                        config.toggleSelectionColor?.let { color ->
                            viewHolder.binding.settingsItemToggleToggle.setSelectedIndicatorColor(color)
                        }
                    }
                }
            }
        }
    }

    /**
     * The view type is read as a SettingsItemType ordinal. Anything that is not APP_VERSION or
     * TOGGLE, including out-of-range values, falls to the button group decoding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsItemHolder {
        return when (SettingsItemType.values().getOrNull(viewType)) {
            SettingsItemType.APP_VERSION -> {
                val binding = SettingsItemAppVersionBinding.inflate(inflater, parent, false)
                SettingsItemHolder.AppVersion(binding)
            }
            SettingsItemType.TOGGLE -> {
                val binding = SettingsItemToggleBinding.inflate(inflater, parent, false)
                SettingsItemHolder.Toggle(binding)
            }
            else -> {
                // Button group view types carry the button count on top of the BUTTON_GROUP ordinal
                val offset = viewType - SettingsItemType.BUTTON_GROUP.ordinal
                // An offset of zero or less means a group with no buttons, or the -1 that
                // getItemViewType returns without a model. Both cases throw.
                if (offset > 0) {
                    val binding = MViewExtraSettingsCardBinding.inflate(inflater, parent, false)
                    val items = (0 until offset).map {
                        // Each button is inflated against the container for its layout params but
                        // not attached, then added explicitly so the order of items matches the
                        // order of slots.
                        val buttonBinding = SettingsItemButtonBinding.inflate(
                            inflater,
                            binding.extraSettingsButtonContainer,
                            false
                        )
                        binding.extraSettingsButtonContainer.addView(buttonBinding.root)
                        return@map buttonBinding
                    }
                    SettingsItemHolder.ButtonGroup(binding, items)
                } else {
                    throw IllegalStateException("unknown item type or no buttons in group: $viewType")
                }
            }
        }
    }

    /**
     * The same rounded shape, with a fixed corner radius of 10, backs both cards and configured
     * buttons.
     */
    private fun backgroundDrawable(backgroundConfig: SettingsBackgroundConfig): Drawable =
        createRoundBorderBackground(
            cornerRadius = 10f,
            backgroundColor = backgroundConfig.color,
            strokeWeight = backgroundConfig.strokeWidth,
            strokeColor = backgroundConfig.strokeColor
        )

    /**
     * Maps each button kind to one interactor action. Only ExternalUrl and DeleteAccount pass data
     * taken from the button.
     */
    private fun onButtonClick(button: SettingsButton) {
        when (button) {
            is SettingsButton.AppVersion -> interactor.openLegalInformationActivity()
            is SettingsButton.CancelNewsDownload -> interactor.cancelNewsDownload()
            is SettingsButton.StartOfflineNewsDownload -> interactor.startOfflineNewsDownload()
            is SettingsButton.Register -> interactor.register()
            is SettingsButton.SignIn -> interactor.doSignIn()
            is SettingsButton.ExternalUrl -> interactor.openExternalUrl(button.url, context)
            is SettingsButton.ManagePushNotifications -> interactor.doShowPushNotificationSettings()
            is SettingsButton.ManagePrivacyPolicyConsent -> interactor.doShowPrivacyPolicy()
            is SettingsButton.SignOut -> interactor.doSignOut()
            is SettingsButton.RestorePurchases -> interactor.doRestorePurchases()
            is SettingsButton.DeleteAccount -> interactor.doDeleteAccount(userProfile, button.urlTemplate)
            is SettingsButton.DeleteNewsCache -> interactor.deleteNewsCache()
            is SettingsButton.Asset -> interactor.openAsset(button.asset)
            is SettingsButton.SendDebugInfo -> interactor.doSendDebugInfo()
        }
    }

    /**
     * Index 0 selects internal storage and 1 selects external; other indexes are ignored. The page
     * refreshes only through the callback handed to setStorageLocation.
     */
    private fun onStorageSelection(index: Int) {
        when (index) {
            0 -> interactor.setStorageLocation(userProfile, StorageOption.INTERNAL) { refresh() }
            1 -> interactor.setStorageLocation(userProfile, StorageOption.EXTERNAL) { refresh() }
        }
    }

    /**
     * Index 0 sets zoom 1.0, 1 sets 1.5, and 2 sets 2.0. The refresh runs even for an unknown
     * index.
     */
    private fun onZoomLevelSelection(index: Int) {
        when (index) {
            0 -> userProfile.setZoomFactor(1.0f)
            1 -> userProfile.setZoomFactor(1.5f)
            2 -> userProfile.setZoomFactor(2f)
        }
        refresh()
    }

    /**
     * The busy view is shown only before the first model exists. Later refreshes keep the list
     * visible while the new model is built.
     */
    private fun refresh(newsCachingStatus: SettingsNewsCache.CachingStatus? = null) {
        if (viewModel == null) {
            binding.settingsBusyView.visibility = View.VISIBLE
            binding.settingsRecyclerView.visibility = View.GONE
        }

        coroutineScope.launchWithOuterScope {
            // A call without an argument passes null, which is not Inactive, so initialFetch is
            // true. Only an explicit Inactive emission from the cache makes it false.
            val initialFetch = newsCachingStatus !is SettingsNewsCache.CachingStatus.Inactive
            // If no status is passed, the cache's current status is taken.
            val status = newsCachingStatus
                ?: settingsNewsCache?.cachingStatus?.value
                ?: SettingsNewsCache.CachingStatus.Inactive
            val totalSize = settingsNewsCache?.cacheSize
                ?: 0L

            val newViewModel = createSettingsViewModel(
                context,
                localeContext,
                userProfile,
                initialFetch,
                status,
                totalSize,
                viewModel
            )

            // The field is assigned before any notify call, so getItemCount and onBindViewHolder
            // read the new model.
            viewModel = newViewModel.viewModel

            binding.settingsBusyView.visibility = View.GONE
            binding.settingsRecyclerView.visibility = View.VISIBLE

            // A New result reloads every row and applies its background color for the current
            // theme. An Updated result rebinds only the listed positions and leaves the background
            // unchanged.
            when (newViewModel) {
                is SettingsViewModelResult.New -> {
                    newViewModel.viewModel.backgroundColor?.let {
                        binding.root.setBackgroundColor(it.colorForCurrentTheme(context))
                    }
                    notifyDataSetChanged()
                }
                is SettingsViewModelResult.Updated -> {
                    newViewModel.updatedIndexes.forEach {
                        notifyItemChanged(it)
                    }
                }
            }
        }
    }

    /**
     * Maps a ButtonUiConfig onto the shared button styling, building its background with the same
     * rounded shape used for cards.
     */
    fun configureSettingsButtonStyle(button: Button, buttonUiConfig: ButtonUiConfig) {
        configureButtonStyle(
            button = button,
            typeface = buttonUiConfig.font.typeface,
            textSize = buttonUiConfig.font.size,
            textColor = buttonUiConfig.textColor,
            background = backgroundDrawable(buttonUiConfig.background),
            allCaps = buttonUiConfig.isAllCaps
        )
    }

    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    /**
     * Button groups add their button count to the ordinal so that holders with different slot
     * counts are never recycled into each other. With no model the result is -1.
     */
    override fun getItemViewType(position: Int): Int {
        return viewModel?.items?.get(position)?.let {
            when (it) {
                is SettingsViewModelItem.ButtonGroup -> it.itemType.ordinal + it.items.size
                else -> it.itemType.ordinal
            }
        } ?: -1
    }

    /**
     * Any app config change rebuilds the model, which may return only updated rows.
     */
    override fun onAppConfigUpdated() {
        refresh()
    }

    /**
     * Detaches only the preferences listener. After this call, username changes no longer trigger
     * refresh.
     */
    fun onDestroy() {
        prefs?.unregisterOnSharedPreferenceChangeListener(this)
        prefs = null
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only this exact key triggers a rebuild. Other keys, and a null key, are ignored.
        if ("fi.selbenix.maggio.library.UserProfile.USERNAME" == key) {
            refresh()
        }
    }

}
