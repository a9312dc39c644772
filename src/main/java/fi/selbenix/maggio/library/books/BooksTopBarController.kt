/*
 * Builds the top bar that the book library shows above its screens and reports taps on it as
 * ButtonClick events through onButtonClicked. The library calls actionBar for each screen, which
 * decides whether back and downloads buttons appear and passes that to setTopBar. setTopBar fills
 * or reuses the tab bar layout, configures it from the user profile's top bar config and positions
 * the app logo. After onDestroyView drops the held context, inflater, profile and logo provider,
 * every actionBar call returns null.
 */
package fi.selbenix.maggio.library.books

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.R as BookLibraryR
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MButtonsTabbarContentBinding
import fi.selbenix.maggio.library.ui.TopBarTitleMode
import fi.selbenix.maggio.library.ui.adjustAppLogo
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.frontSectionButtons
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.miniplayerView
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.PublishSubject

class BooksTopBarController(context: Context, userProfile: UserProfile) : ActionBarProvider {
    private var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var userProfile: UserProfile? = userProfile
    private var appLogoProvider: AppLogoProvider? = AppLogoProvider()

    /**
     * A publish subject reaches only current subscribers, so taps made before anyone subscribes
     * are not delivered.
     */
    private val buttonClickSubject: PublishSubject<ActionBarProvider.ButtonClick> = PublishSubject.create()
    override val onButtonClicked: Observable<ActionBarProvider.ButtonClick> = buttonClickSubject

    override fun actionBar(
        featuredId: Int?,
        supportId: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup,
    ): Single<ActionBarProvider.ExtraContents?>? {
        // When featuredId is the featured navigation id, only the logo shows, with no back or
        // downloads button. Any other value, null included, shows back, and downloads appear only
        // when featuredId and supportId are both null.
        return if (featuredId != BookLibraryR.id.booklibraryui_navigation_featured) {
            setTopBar(
                container = actionBarView,
                showBackButton = true,
                showDownloadButton = featuredId == null && supportId == null
            )
        } else {
            setTopBar(
                container = actionBarView,
                showBackButton = false,
                showDownloadButton = false
            )
        }
    }

    fun onDestroyView() {
        context = null
        layoutInflater = null
        userProfile = null
        appLogoProvider = null
    }

    private fun setTopBar(
        container: ViewGroup,
        showBackButton: Boolean,
        showDownloadButton: Boolean
    ): Single<ActionBarProvider.ExtraContents?>? {
        // If onDestroyView has released any of these references, this returns null without
        // touching the container.
        val layoutInflater = layoutInflater ?: return null
        val userProfile = userProfile ?: return null
        val context = context ?: return null
        val appLogoProvider = appLogoProvider ?: return null

        val backAction = if (showBackButton) { { buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Back) } } else { null }

        // Reuses tab bar content already in the container so that repeated calls don't add a
        // second copy; otherwise it inflates one and attaches it to the container.
        val binding = container.findViewById<View>(R.id.m_tabbar_content)?.let {
            MButtonsTabbarContentBinding.bind(it)
        } ?: MButtonsTabbarContentBinding.inflate(layoutInflater, container, true)

        val topBarConfig = userProfile.appConfig?.topBarConfig
        val appLogoView = binding.mAppLogo
        val navigationMode = userProfile.appConfig?.navigationMode ?: NavigationMode.AUTO
        // With WITH_BUTTONS the logo is placed left whatever is configured; with no config the
        // mode is AUTO, and the configured position is used, or LEFT.
        val appLogoPosition = if (navigationMode == NavigationMode.WITH_BUTTONS) { AppLogoPosition.LEFT } else { userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT }

        val topSectionButtons = mutableListOf<String>()
        val topSectionActions = mutableMapOf<String, () -> Unit>()

        // Downloads goes ahead of the front section buttons, and its tap is reported as
        // BookActions.
        if (showDownloadButton && topBarConfig?.downloadsConfig != null) {
            topSectionButtons.add("Downloads")
            topSectionActions["Downloads"] = { buttonClickSubject.onNext(ActionBarProvider.ButtonClick.BookActions) }
        }

        topSectionButtons.addAll(topBarConfig.frontSectionButtons())

        setupTopBarInView(
            container,
            topBarConfig,
            topSectionButtons,
            if (backAction == null) {
                // The title reads the configured logo position directly, while adjustAppLogo below
                // receives the position derived from the navigation mode.
                TopBarTitleMode.Logo(userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT)
            } else {
                TopBarTitleMode.Back
            },
            callbacks = topSectionActions,
            onBackButtonTapped = backAction
        )

        // The logo only needs adjusting when the logo title is shown, which happens only when
        // there is no back button.
        if (!showBackButton) {
            adjustAppLogo(context, appLogoView, appLogoProvider, navigationMode, appLogoPosition)
        }

        // The mini player view found in the bar is handed to the library as extra contents once
        // the Single emits it.
        return binding.root.miniplayerView().map { ActionBarProvider.ExtraContents(it) }
    }
}
