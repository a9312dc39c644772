/*
 * Decides which configured launch screens to show and displays them one at a time inside a
 * container view. opportuneTimeToDisplayWelcomeView filters the app config's screens by persisted
 * and per-session shown flags, stores the caller's callback, then calls
 * presentNextViewIfAvailable. That method recurses through the remaining list, skipping screens
 * whose trigger script declines or whose HTML asset is missing. Each displayed screen gets a
 * PurchaseFlowViewPresenter and an interactor whose close action records the screen and advances.
 * When the list runs out, currentScreen is cleared and the callback runs once.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewGroup
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.io.model.ShowOnLaunchConfiguration
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import org.json.JSONObject

/**
 * Presents views on launch.
 */
class WelcomeViewPresenter(
    private val httpServer: NewsArticleHttpServer,
    private val htmlProvider: AssetPackHtmlProvider,
    private val containerView: ViewGroup,
    private val preferences: SharedPreferences,
    private val legacyPreferences: SharedPreferences,
    private val purchaseManager: PurchaseManager,
    private val paywallIapContext: PaywallIapContext,
    private val paywall: NewsPaywall,
    private val userProfile: UserProfile,
) {
    companion object {
        fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences("welcome_view_prefs", Context.MODE_PRIVATE)

        /**
         * Held in the companion, so it is shared by every instance for the life of the process; it
         * holds identifiers of screens closed this session.
         */
        private val shownConfigIdentifiersForCurrentSession = mutableSetOf<String>()
    }

    private class Screen(
        val screen: ShowOnLaunchConfiguration,
        val presenter: PurchaseFlowViewPresenter,
    )

    /**
     * Created on the first trigger evaluation and reused after that; invalidate closes it and
     * clears it.
     */
    private var jsEngine: JavaScriptEngine? = null
    /**
     * Non-null while a screen is on display, which makes opportuneTimeToDisplayWelcomeView return
     * early.
     */
    private var currentScreen: Screen? = null
    private var closeCallback: (() -> Unit)? = null

    /**
     * Clearing the callback after invoking it means a later call to close does not fire it again.
     */
    private fun close() {
        closeCallback?.invoke()
        closeCallback = null
    }

    private fun prefsKeyForIdentifier(identifier: String): String = "view_identifier_$identifier"

    private fun prefsKeyForTriggerState(identifier: String): String =
        "trigger_state_identifier_$identifier"

    private fun presentNextViewIfAvailable(screens: List<ShowOnLaunchConfiguration>) {
        // An empty list ends the run: the current screen is cleared and the caller's callback is
        // notified.
        val screen = screens.firstOrNull() ?: run {
            currentScreen = null
            close()
            return
        }

        // Only index 0 is dropped, so a later duplicate of the same config survives; for example,
        // [A, B, A] becomes [B, A].
        val nextScreens =
            screens.filterIndexed { index, element -> !(index == 0 && element == screen) }

        // A screen without triggerJs is shown whenever its asset exists. A screen skipped here is
        // not recorded as shown.
        if (screen.triggerJs != null && !shouldShowScreen(screen)) {
            Log.debug { "Trigger JavaScript determined to not show screen: ${screen.identifier}" }
            return presentNextViewIfAvailable(nextScreens)
        }

        val htmlAssetFile = AssetPackHtmlFile.File(screen.asset)
        // A missing asset skips the screen without marking it shown, so it stays eligible on later
        // calls.
        htmlProvider.file(htmlAssetFile) ?: run {
            Log.warn { "Asset not found for screen: $screen" }
            return presentNextViewIfAvailable(nextScreens)
        }

        val presenter = PurchaseFlowViewPresenter(
            httpServer.listeningPort,
            htmlProvider = htmlProvider,
            initialHtmlFile = htmlAssetFile,
            containerView = containerView,
            paywall = paywall,
            iapContext = paywallIapContext,
            accessInformation = legacyAccessInformation(),
        )

        // The trailing lambda runs when the flow closes. It records the screen before moving on to
        // the rest of the list.
        val viewInteractor =
            PurchaseFlowInteractor(presenter, purchaseManager, paywallIapContext) {
                saveClosedScreen(screen)
                presentNextViewIfAvailable(nextScreens)
            }
        presenter.listener = viewInteractor

        presenter.presentView()
        this.currentScreen = Screen(screen, presenter)
    }

    private fun saveClosedScreen(screen: ShowOnLaunchConfiguration) {
        shownConfigIdentifiersForCurrentSession.add(screen.identifier)
        if (screen.shouldPersistShownFlagInPreferences) {
            preferences.edit().putBoolean(prefsKeyForIdentifier(screen.identifier), true).apply()
        }
    }

    private fun shouldShowScreen(screen: ShowOnLaunchConfiguration): Boolean {
        // Callers only reach this method with a non-null script, so this is a fallback that hides
        // the screen.
        val triggerJavaScript = screen.triggerJs ?: return false
        try {
            val engine = jsEngine ?: JavaScriptEngine().also { jsEngine = it }

            // The value is null when there is no token. With org.json, putting null removes the
            // "token" key instead of storing JSON null.
            val jsonWebToken = userProfile.distfreeToken?.let(::Jwt)?.payloadJson?.let(::JSONObject)
            val userInformation = JSONObject()
            userInformation.put("token", jsonWebToken)
            // Escape for embedding inside a JavaScript string literal
            val userJsonString = userInformation.toString().replace("\\", "\\\\").replace("\"", "\\\"")
            // This is the state saved by the previous evaluation for this screen. It defaults to
            // an empty object.
            val state = preferences.getString(prefsKeyForTriggerState(screen.identifier), "{}")

            // The script must define trigger(user, state). It must return an object with a boolean
            // shouldShow and a state value. Both arguments are passed as escaped string literals
            // and rebuilt with JSON.parse.
            val js = "$triggerJavaScript\n " +
                "JSON.stringify(" +
                "trigger(JSON.parse(\"$userJsonString\"), JSON.parse(\"${state?.replace("\\", "\\\\")?.replace("\"", "\\\"")}\"))" +
                ")"
            // The cast throws if the script does not yield a string, for example when trigger
            // returns undefined. The catch below handles that.
            val result = engine.evaluate(js) as String
            val jsonResult = JSONObject(result)
            val shouldShow = jsonResult.getBoolean("shouldShow")
            // The returned state is stored and passed back on the next evaluation, so the script
            // sees its own earlier state.
            val stateString = jsonResult.get("state").toString()
            preferences.editAndApply {
                putString(prefsKeyForTriggerState(screen.identifier), stateString)
            }
            return shouldShow
        } catch (throwable: Exception) {
            Log.error(throwable)
            RichieErrorReporting.sendErrorReport(
                "Error processing launch screen trigger",
                "Context",
                mapOf(
                    "Exception class" to throwable.javaClass.name,
                    "Exception message" to throwable.message,
                ),
            )
        }
        return false
    }

    /**
     * The next trigger evaluation creates a fresh engine.
     */
    fun invalidate() {
        jsEngine?.close()
        jsEngine = null
    }

    /**
     * Called when the user has successfully restored entitlements from a provider.
     */
    fun notifyOnRestoredPurchases() {
        // This marks the visible screen as closed but does not advance to the next screen.
        val screen = currentScreen ?: return
        screen.presenter.onRestorePurchases()
        saveClosedScreen(screen.screen)
    }

    fun opportuneTimeToDisplayWelcomeView(callback: () -> Unit) {
        currentScreen?.let {
            Log.debug { "Already showing launch views." }
            return
        }

        // When the config or its list is missing, nothing is shown and the callback is never
        // invoked.
        val appConfig = userProfile.appConfig ?: return
        val views = appConfig.showOnLaunchConfigurations ?: return

        // Legacy: close screens that have been shown before migrating to the new storage method
        val hasShownWelcomeView =
            legacyPreferences.getBoolean("welcome_view_shown_once_key", false)
        // Screens that accept the legacy flag are marked shown before filtering, so they drop out
        // below.
        views.forEach {
            if (it.acceptLegacyFlag && hasShownWelcomeView) {
                saveClosedScreen(it)
            }
        }

        val screensToShow = views.filter {
            val alreadyShown = if (it.shouldPersistShownFlagInPreferences) {
                preferences.contains(prefsKeyForIdentifier(it.identifier))
            } else {
                shownConfigIdentifiersForCurrentSession.contains(it.identifier)
            }
            !alreadyShown
        }

        // In this case the callback is neither stored nor invoked.
        if (screensToShow.isEmpty()) {
            return
        }

        // The callback is stored before presenting so close() can reach it. If every screen gets
        // skipped, it runs within this call.
        this.closeCallback = callback
        presentNextViewIfAvailable(screensToShow)
    }
}
