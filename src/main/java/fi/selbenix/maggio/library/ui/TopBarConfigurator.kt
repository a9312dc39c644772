/*
 * Builds and wires the library's top app bar inside a given view. It shows or hides the back
 * button, the title or logo, and the tool buttons, tints them from a TopBarConfig, and attaches
 * click actions. The public setupTopBarInView entry points call configureTopBar for appearance
 * first and configureTopBarButtonsActions for behaviour second. Both steps work on the same
 * buttons, which toolButtonsFromView and topBarButtonForId find. Button ids are plain strings such
 * as "Search" or "Bookmark", and they key visibility lists, toggle states, callbacks and colours
 * alike. A separate path inflates a miniplayer into the bar once per container and feeds it audio
 * playback state through Rx streams.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import fi.selbenix.booklibraryui.MiniplayerController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.common.Helpers
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.extensions.setTintColorFromInt
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.news.SearchNewsFragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.libraryswiper.TabBarButtonImagesProvider
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Wires clicks for the back button, the logo, the title and every tool button found in bar. The
 * back button, logo and title all run onBackButtonTapped, and when it is null their clicks do
 * nothing. Tool buttons start from a default map for Settings, Notifications and Search, and the
 * caller's callbacks are copied into it. A caller entry with the same id replaces the default: a
 * custom "Search" lambda means SearchNewsFragment is never opened, while a "Share" entry adds an
 * action that has no default.
 */
fun configureTopBarButtonsActions(
    bar: View,
    config: TopBarConfig?,
    callbacks: Map<String, () -> Unit>,
    onBackButtonTapped: (() -> Unit)? = null
) {
    // The !! makes a bar layout that lacks any of these three views fail here with an exception.
    val appLogo: ImageView = bar.findViewById(R.id.m_app_logo)!!
    val titleView: TextView = bar.findViewById(R.id.m_appbar_title)!!
    val backButton: AppCompatImageButton = bar.findViewById(R.id.m_appbar_back_button)!!

    backButton.setOnClickListener { onBackButtonTapped?.invoke() }
    appLogo.setOnClickListener { onBackButtonTapped?.invoke() }
    titleView.setOnClickListener { onBackButtonTapped?.invoke() }

    val callbacks = mutableMapOf<String, () -> Unit>(
        "Settings" to {
            // Without a config, or without a settings config, the fragment falls back to the
            // shared default colour groups.
            val backgroundColor = config?.backgroundColor ?: ColorGroup.defaultBackground
            val fragment = SettingsPageFragment.newInstance(
                showToolbar = true,
                backgroundColor,
                config?.settingsConfig?.colorGroup ?: ColorGroup.defaultForeground
            )
            Provider.fragmentPresenter.last { it.presentFragment(fragment, "Settings") }
        },
        "Notifications" to {},
        "Search" to {
            val searchConfig = config?.searchConfig
            val baseUrl = searchConfig?.searchBaseUrlTemplate ?: ""
            val fragment = SearchNewsFragment.create(
                baseUrl,
                tabGroupName = "Search",
                closeButton = true,
                tintColor = searchConfig?.searchColorGroup ?: ColorGroup.defaultForeground
            )
            Provider.fragmentPresenter.last { it.presentFragment(fragment, "Search") }
        }
    ).apply {
        // Here callbacks still means the parameter, because the local of the same name is not in
        // scope within its own initializer. Copying it after the defaults lets the caller's
        // entries win.
        for ((id, action) in callbacks) {
            put(id, action)
        }
    }

    // With two arguments this call resolves to the private overload below, which attaches the
    // merged map to the buttons.
    configureTopBarButtonsActions(bar, callbacks)
}

/**
 * Each click looks its id up at click time, so a button whose id has no entry in callbacks does
 * nothing when tapped.
 */
private fun configureTopBarButtonsActions(view: View, callbacks: Map<String, () -> Unit>) {
    for ((id, button) in toolButtonsFromView(view)) {
        button.setOnClickListener {
            callbacks[id]?.invoke()
        }
    }
}

/**
 * Sets up the app logo in one of three cases. With NavigationMode.WITH_BUTTONS, only the scale
 * type and left margin change, and the image and click are left as they are. Otherwise, if the
 * provider has a drawable, the logo is shown and aligned left or centred by AppLogoPosition;
 * tapping it scrolls the current page of scroller to the top, or does nothing when scroller is
 * null. In every other case, including a missing drawable, the logo is hidden with GONE.
 */
fun adjustAppLogo(
    context: Context,
    appLogo: ImageView?,
    appLogoProvider: AppLogoProvider,
    navigationMode: NavigationMode?,
    appLogoPosition: AppLogoPosition,
    scroller: LibraryPageScroller? = null
) {
    if (navigationMode == NavigationMode.WITH_BUTTONS && appLogo != null) {
        // With navigation buttons only the logo's layout is adjusted
        val linearLayoutParams = appLogo.layoutParams as LinearLayout.LayoutParams
        appLogo.scaleType = ImageView.ScaleType.FIT_START
        linearLayoutParams.leftMargin = context
            .resources
            .getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_left_with_buttons)
            .toInt()
    } else if (appLogoProvider.appLogoDrawable != null && appLogo != null) {
        appLogo.setImageDrawable(appLogoProvider.appLogoDrawable)
        appLogo.visibility = View.VISIBLE
        appLogo.setOnClickListener {
            scroller?.scrollCurrentPageToTop()
        }
        val linearLayoutParams = appLogo.layoutParams as LinearLayout.LayoutParams
        if (appLogoPosition == AppLogoPosition.LEFT) {
            appLogo.scaleType = ImageView.ScaleType.FIT_START
            linearLayoutParams.leftMargin = context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_left).toInt()
        } else {
            appLogo.scaleType = ImageView.ScaleType.FIT_CENTER
            linearLayoutParams.leftMargin = context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_center).toInt()
        }
        // Reassigning the params makes the view request a new layout with the changed margin.
        appLogo.layoutParams = linearLayoutParams
    } else {
        appLogo?.visibility = View.GONE
    }
}

/**
 * Shows exactly one of the left logo, the centred logo or the title text, or none of them for
 * Hidden. For a centred logo, config.logoWidth in dp sets the width: 120 dp at a density of 2.0
 * gives 240 px. Without logoWidth, the width wraps the image. Both logo positions take the same
 * drawable from a fresh AppLogoProvider built from config. Title and Back both show the text view
 * and style it with configureTitleView; Back uses the localized back-button string.
 */
private fun ViewGroup.configureTitle(titleMode: TopBarTitleMode, config: TopBarConfig?) {
    val appLogoImage = findViewById<ImageView>(R.id.m_app_logo)!!
    val centeredImage = findViewById<ImageView>(R.id.m_centered_app_logo)!!
    val titleView = findViewById<TextView>(R.id.m_appbar_title)!!
    when (titleMode) {
        is TopBarTitleMode.Logo -> {
            val activeImageView = if (titleMode.logoPosition == AppLogoPosition.LEFT) {
                appLogoImage.visibility = View.VISIBLE
                centeredImage.visibility = View.GONE
                appLogoImage
            } else {
                appLogoImage.visibility = View.GONE
                centeredImage.visibility = View.VISIBLE
                // The cast assumes the centred logo's parent is a FrameLayout.
                val layoutParams = centeredImage.layoutParams as FrameLayout.LayoutParams
                val desiredWidth = config?.logoWidth
                if (desiredWidth != null) {
                    layoutParams.width = Helpers.convertDpToPixels(centeredImage.context, desiredWidth.toFloat()).toInt()
                } else {
                    layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
                }
                centeredImage.layoutParams = layoutParams
                centeredImage
            }
            val drawable = AppLogoProvider(config).appLogoDrawableForTopBarWithButtons
            activeImageView.setImageDrawable(drawable)
            titleView.visibility = View.GONE
        }
        is TopBarTitleMode.Title -> {
            appLogoImage.visibility = View.GONE
            centeredImage.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = titleMode.title
            configureTitleView(config, titleView, this)
        }
        TopBarTitleMode.Back -> {
            appLogoImage.visibility = View.GONE
            centeredImage.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = LocaleContextHolder.localeContext.getString(R.string.ui_back_button)
            configureTitleView(config, titleView, this)
        }
        TopBarTitleMode.Hidden -> {
            appLogoImage.visibility = View.GONE
            centeredImage.visibility = View.GONE
            titleView.visibility = View.GONE
        }
    }
}

/**
 * A titleConfig sets font, size in sp and colour together. Without one, only the colour changes,
 * taken from backButtonColor or the default foreground, so the title matches the back button.
 * Colour groups resolve against the bar's context, so the current theme picks the shade.
 */
private fun configureTitleView(config: TopBarConfig?, titleView: TextView, topBarView: ViewGroup) {
    val titleConfig = config?.titleConfig
    if (titleConfig != null) {
        titleView.typeface = typefaceFromName(titleConfig.font)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleConfig.size.toFloat())
        titleView.setTextColor(titleConfig.colorGroup.colorForCurrentTheme(topBarView.context))
    } else {
        titleView.setTextColor(
            (config?.backButtonColor ?: ColorGroup.defaultForeground)
                .colorForCurrentTheme(topBarView.context)
        )
    }
}

/**
 * Sets the bar's appearance only; clicks are wired separately. A tool button found in the bar is
 * shown and enabled only when showButtons is true and its id is in visibleButtonsIds; all others
 * are hidden, disabled and skipped. For example, with visibleButtonsIds ["Search", "Bookmark"] and
 * toggleStates {"Bookmark": true}, Bookmark gets its selected drawable and selected colour, Search
 * gets its plain drawable and search colour, and the rest become GONE.
 */
private fun ViewGroup.configureTopBar(
    config: TopBarConfig?,
    showBackButton: Boolean = false,
    showButtons: Boolean = true,
    visibleButtonsIds: List<String>,
    toggleStates: Map<String, Boolean>,
    titleMode: TopBarTitleMode
) {
    val ctx = context

    val backButton = findViewById<AppCompatImageButton>(R.id.m_appbar_back_button)!!
    backButton.visibility = if (showBackButton) View.VISIBLE else View.GONE

    // Without a back button colour in the config, the back button keeps its existing tint.
    config?.backButtonColor?.let {
        backButton.setTintColorFromInt(it.colorForCurrentTheme(ctx))
    }

    configureTitle(titleMode, config)

    val iconsProvider = TabBarButtonImagesProvider(config)
    for ((buttonId, button) in toolButtonsFromView(this)) {
        if (showButtons && buttonId in visibleButtonsIds) {
            button.visibility = View.VISIBLE
            button.isEnabled = true
        } else {
            button.visibility = View.GONE
            button.isEnabled = false
            continue
        }
        val buttonImage: Drawable?
        if (TopBarButtonIds.isToggleButton(buttonId)) {
            // A toggle button that is absent from toggleStates counts as not selected.
            val selected = toggleStates[buttonId] ?: false
            buttonImage = iconsProvider.drawableForToggleButtonId(buttonId, selected, ctx.resources)
        } else {
            buttonImage = iconsProvider.drawableForButtonId(buttonId)
        }
        // When the provider returns no drawable, the button keeps whatever image it already had.
        buttonImage?.let {
            button.setImageDrawable(it)
        }
        // Tinting runs only when a config is given. Each id reads its colour group from its own
        // sub-config, and Bookmark picks between its selected and unselected groups using the same
        // toggle state that chose its icon.
        config?.let {
            val selectedColor = when (buttonId) {
                "Settings" -> it.settingsConfig?.colorGroup?.colorForCurrentTheme(ctx)
                "Bookmark" -> {
                    val selected = toggleStates[buttonId] ?: false
                    if (selected) {
                        it.bookmarkConfig?.selected?.colorGroup?.colorForCurrentTheme(ctx)
                    } else {
                        it.bookmarkConfig?.unselected?.colorGroup?.colorForCurrentTheme(ctx)
                    }
                }
                "Search" -> it.searchConfig?.searchColorGroup?.colorForCurrentTheme(ctx)
                "Notifications" -> it.notificationsConfig?.colorGroup?.colorForCurrentTheme(ctx)
                "Share" -> it.shareArticleConfig?.colorGroup?.colorForCurrentTheme(ctx)
                "Downloads" -> it.downloadsConfig?.colorGroup?.colorForCurrentTheme(ctx)
                else -> null
            }
            button.setTintColorFromInt(selectedColor)
        }
    }

    config?.backgroundColor?.let { setBackgroundColor(it.colorForCurrentTheme(ctx)) }

    // miniplayer is hidden by default
    miniplayerView().subscribeBy({}) {
        // Runs only after miniplayerView succeeds. Its error handler is empty, so when Books is
        // not configured or the container is missing, nothing is hidden and no error surfaces.
        it.root.visibility = View.GONE
    }
}

fun defaultMiniplayerConfig(): MiniplayerController.Config {
    return MiniplayerController.Config(MiniplayerController.Config.ProgressBarPosition.TOP)
}

// Feeds the audio player state to the miniplayer of the top bar
fun ViewGroup.manageMiniplayer(): Disposable {
    // Builds one MiniplayerController over the cached binding. Once the book library controller is
    // available, each audio player state is paired with that controller and forwarded through
    // onPlaybackStateChanged. The caller must dispose the returned Disposable to stop the updates.
    // Errors, including a missing Books configuration or miniplayer container, end the stream
    // silently because onError is empty.
    return miniplayerView()
        .map { binding ->
            val miniplayerController = MiniplayerController(binding)
            miniplayerController.applyConfiguration(defaultMiniplayerConfig())
            miniplayerController
        }
        .toObservable()
        .flatMap { miniplayerController ->
            Provider.bookLibraryController.single
                .toObservable()
                .flatMap { (bookLibraryController) ->
                    bookLibraryController?.audioPlayerGateway?.state?.map { miniplayerController to it }
                }
        }
        .subscribeBy(
            onError = {},
            onNext = { (miniplayerController, state) ->
                miniplayerController.onPlaybackStateChanged(state)
            }
        )
}

/**
 * Emits the miniplayer binding for this bar, or an error if Books is not configured or the bar
 * lacks the container. BindingCacheHolder.miniplayerCache keys bindings by container. Repeated
 * calls from configureTopBar and manageMiniplayer therefore share one inflated view, which inflate
 * with attach true adds to the container, instead of attaching a second one.
 */
fun ViewGroup.miniplayerView(): Single<BooklibraryuiMiniplayerBinding> {
    return BooksGateway.hasBookLibraryControllerSingle()
        .map {
            if (!it) throw Exception("Books is not configured")
            val container = findViewById<ViewGroup>(R.id.m_top_bar_miniplayer_container)
                ?: throw Exception("Miniplayer container not found")
            BindingCacheHolder.miniplayerCache.getOrPut(container) {
                BooklibraryuiMiniplayerBinding.inflate(
                    LayoutInflater.from(container.context),
                    container,
                    true
                )
            }
        }
}

/**
 * Finds the bar by R.id.m_tabbar_content in view, styles it, wires its clicks and returns it. The
 * back button is shown only when onBackButtonTapped is given, so the same argument controls both
 * its visibility and its action. showButtons keeps its default of true, so buttons is the only
 * filter on which tool buttons appear.
 */
fun setupTopBarInView(
    view: View,
    config: TopBarConfig?,
    buttons: List<String>,
    titleMode: TopBarTitleMode,
    toggleState: Map<String, Boolean> = emptyMap(),
    callbacks: Map<String, () -> Unit> = emptyMap(),
    onBackButtonTapped: (() -> Unit)? = null
): ViewGroup {
    val topBar = view.findViewById<ViewGroup>(R.id.m_tabbar_content)!!
    topBar.configureTopBar(
        config, showBackButton = onBackButtonTapped != null,
        visibleButtonsIds = buttons,
        toggleStates = toggleState,
        titleMode = titleMode
    )
    configureTopBarButtonsActions(topBar, config, callbacks, onBackButtonTapped)
    return topBar
}

/**
 * A top bar whose back button runs closeAction with the view that holds the bar.
 */
fun setupTopBarInView(
    view: View,
    topBarConfig: TopBarConfig?,
    rightIcons: List<String>,
    titleMode: TopBarTitleMode,
    closeAction: (View) -> Unit
): ViewGroup = setupTopBarInView(view, topBarConfig, rightIcons, titleMode, onBackButtonTapped = { closeAction(view) })

/**
 * A section front's top bar in this view (or in originalView when given), without a back button.
 */
fun View.setupTopBarInView(
    originalView: View?,
    config: TopBarConfig?,
    frontSectionButtons: List<String>,
    title: TopBarTitleMode
): ViewGroup = setupTopBarInView(view = originalView ?: this, config = config, buttons = frontSectionButtons, titleMode = title)

/** Runs the action with the fragment presenter of the started library activity. */
@Suppress("UnusedReceiverParameter")
fun View.withFragmentPresenter(action: (FragmentPresenter) -> Unit) {
    Provider.fragmentPresenter.last(action)
}

// Returns a map from button id to its view, based on the children of the view
fun toolButtonsFromView(view: View): Map<String, ImageButton> {
    // The map keeps insertion order, so callers iterate the buttons as Search, Notifications,
    // Settings, Share, Bookmark, Downloads. Ids whose view is absent from this layout are left
    // out, so code that iterates the map never touches a missing button.
    val result = mutableMapOf<String, ImageButton>()
    topBarButtonForId(view, "Search")?.let { result["Search"] = it }
    topBarButtonForId(view, "Notifications")?.let { result["Notifications"] = it }
    topBarButtonForId(view, "Settings")?.let { result["Settings"] = it }
    topBarButtonForId(view, "Share")?.let { result["Share"] = it }
    topBarButtonForId(view, "Bookmark")?.let { result["Bookmark"] = it }
    topBarButtonForId(view, "Downloads")?.let { result["Downloads"] = it }
    return result
}

/**
 * Maps a known string id to its view id. An unknown id, or an id whose view is not inside
 * topBarView, gives null.
 */
fun topBarButtonForId(topBarView: View, buttonId: String): ImageButton? {
    val resId = when (buttonId) {
        "Search" -> R.id.m_appbar_search_button
        "Downloads" -> R.id.m_appbar_downloads_button
        "Share" -> R.id.m_appbar_share_button
        "Settings" -> R.id.m_appbar_settings_button
        "Bookmark" -> R.id.m_appbar_bookmark_button
        "Notifications" -> R.id.m_appbar_notifications_button
        else -> null
    }
    return resId?.let { topBarView.findViewById<ImageButton>(it) }
}
