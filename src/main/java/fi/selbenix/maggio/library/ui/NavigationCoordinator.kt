/*
 * Routes navigation requests to optional presenters for sign-in, registration, paywalls, welcome
 * and privacy consent, and pushes or pops fragments through FragmentPresenter. For registration
 * and sign-in it prefers an external URL from the user profile's app config. It records the OAuth
 * session type in TemporaryObjectHolder before opening that URL and falls back to the in-app
 * presenter only when no URL is set. Missing presenters turn most calls into no-ops. The two
 * "IfNeeded" methods instead run the callback directly, so the caller's flow still continues.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context

import androidx.fragment.app.Fragment

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.editions.RequestCompletable
import fi.selbenix.maggio.library.login.authentication.OauthSessionType
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettingsFragment
import fi.selbenix.maggio.library.paywall.PaywallViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter
import fi.selbenix.maggio.library.util.TemporaryObjectHolder

class NavigationCoordinator internal constructor(
    private val privacyPolicyPresenter: PrivacyPolicyPresenterInterface?,
    private val welcomeViewPresenter: WelcomeViewPresenter?,
    private val signInViewPresenter: PurchaseFlowViewPresenter?,
    private val registerUserPresenter: PurchaseFlowViewPresenter?,
    private val paywallViewPresenter: PurchaseFlowViewPresenter?,
    private val iapPaywallViewPresenter: PurchaseFlowViewPresenter?,
    private val presenterFactory: PurchaseFlowViewPresenterFactory?,
    private val fragmentPresenter: FragmentPresenter,
    private val userProfile: UserProfile,
    private val context: Context
) : PaywallViewPresenter {

    @JvmOverloads
    fun showModalRegisterUserView(
        params: MutableMap<String, String>,
        articleContext: ArticleContext? = null
    ) {
        // A configured registration URL takes priority. REGISTRATION is saved before the browser
        // opens, and sign-in saves LOGIN under the same "OauthSessionType" key.
        userProfile.appConfig?.registrationUrl?.let {
            TemporaryObjectHolder.INSTANCE.save(
                "OauthSessionType",
                OauthSessionType.REGISTRATION
            )
            CommonIntentLauncher.openUrl(it, context)
        } ?: run {
            // Only reached without a registration URL; params travel in InjectionContextDefault,
            // and a null presenter makes this do nothing.
            registerUserPresenter?.presentView(
                articleContext,
                PurchaseFlowViewPresenter.InjectionContextDefault(params)
            )
        }
    }

    /**
     * JvmOverloads gives Java callers an overload without articleContext.
     */
    @JvmOverloads
    fun showModalSignInView(
        params: MutableMap<String, String>,
        articleContext: ArticleContext? = null
    ) {
        // Params go into a default injection context, and no completable is passed, so the
        // presenter gets null.
        showModalSignInView(
            PurchaseFlowViewPresenter.InjectionContextDefault(params),
            articleContext = articleContext
        )
    }

    /**
     * The edition and params travel in an InjectionContextEdition, and the completable is passed
     * on to the presenter.
     */
    fun showModalSignInView(
        edition: Edition?,
        params: MutableMap<String, String>,
        requestCompletable: RequestCompletable,
        articleContext: ArticleContext? = null
    ) {
        showModalSignInView(
            PurchaseFlowViewPresenter.InjectionContextEdition(edition, params),
            requestCompletable,
            articleContext
        )
    }

    /**
     * Shared by both public sign-in variants. When authenticationUrl is set, the injection context
     * and completable go unused and the URL opens instead.
     */
    private fun showModalSignInView(
        injectionContext: PurchaseFlowViewPresenter.InjectionContext,
        completable: RequestCompletable? = null,
        articleContext: ArticleContext? = null
    ) {
        userProfile.appConfig?.authenticationUrl?.let {
            TemporaryObjectHolder.INSTANCE.save(
                "OauthSessionType",
                OauthSessionType.LOGIN
            )
            CommonIntentLauncher.openUrl(it, context)
        } ?: run {
            signInViewPresenter?.presentView(articleContext, injectionContext, completable)
        }
    }

    fun closeFragment(fragment: Fragment) {
        fragmentPresenter.closeFragment(fragment)
    }

    fun closePushNotificationSettingsUI() {
        // Pops whatever fragment is on top, so it relies on the settings UI pushed by
        // showPushNotificationSettingsUI still being the top fragment.
        fragmentPresenter.popFragment()
    }

    fun invalidate() {
        welcomeViewPresenter?.invalidate()
    }

    fun showIapPaywallView(params: MutableMap<String, String>) {
        iapPaywallViewPresenter?.presentView(
            injectionContext = PurchaseFlowViewPresenter.InjectionContextDefault(params)
        )
    }

    fun showModalPrivacyPolicyFragmentIfNeeded(callback: () -> Unit) {
        // The consent presenter decides when the dialog shows and receives the callback; without
        // it the callback runs immediately.
        privacyPolicyPresenter?.let {
            it.opportuneTimeToDisplayConsentDialog(callback)
        } ?: run {
            callback()
        }
    }


    /**
     * Hands the callback to the welcome view presenter, or runs it right away when there is none.
     */
    fun showModalWelcomeViewIfNeeded(callback: () -> Unit) {
        welcomeViewPresenter?.let {
            it.opportuneTimeToDisplayWelcomeView(callback)
        } ?: run {
            callback()
        }
    }

    /**
     * Without a paywall presenter nothing is shown, and the requestCompletable is never handed on.
     */
    override fun showPaywallViewIfNeeded(
        edition: Edition?,
        params: MutableMap<String, String>,
        requestCompletable: RequestCompletable,
    ) {
        paywallViewPresenter?.presentView(
            injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(edition, params),
            requestCompletable = requestCompletable,
        )
    }

    fun showPrivacyPolicyFragment() {
        privacyPolicyPresenter?.showPrivacyPolicy()
    }

    fun showPushNotificationSettingsUI() {
        val fragment = PushNotificationSettingsFragment.newInstance()
        // The fragment is pushed under the tag "push notification settings".
        fragmentPresenter.pushFragment(fragment, "push notification settings")
    }

    fun showViewFromAsset(assetName: String) {
        // A presenter is built from the named asset on each call; a null factory or a null
        // presenter makes this a no-op.
        presenterFactory?.presenterFromAsset(assetName)?.presentView()
    }
}
