package fi.selbenix.maggio.library.paywall

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.launched
import fi.selbenix.maggio.library.start.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in from the start: the stub config's login view is the paywall's sign-in page. */
@RunWith(RobolectricTestRunner::class)
class SignInStartJobsTest : AgainstStubServer() {
    /** The front shown web page: the last in the view tree (the URL tab's page comes before). */
    private fun shownPage(view: View): WebView? = when {
        view is WebView && view.isShown -> view
        view is ViewGroup -> (view.childCount - 1 downTo 0).firstNotNullOfOrNull { shownPage(view.getChildAt(it)) }
        else -> null
    }

    /** Settings' Sign in row shows the sign-in page; its did_sign_in and Close leave Settings offering Sign out. */
    @Test
    fun settingsSignInRowShowsTheSignInPageWhichSignsIn() = launched { intent ->
        val library: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        val root = library.window.decorView
        waitUntil { StartSupport.findByText(root, "Settings") != null }
        StartSupport.findByText(root, "Settings").performClick()
        waitUntil { StartSupport.findByText(root, "Sign in") != null }
        StartSupport.findByText(root, "Sign in").performClick()

        waitUntil { shownPage(root)?.let { shadowOf(it).lastLoadDataWithBaseURL }?.data?.contains("<title>Sign in</title>") == true }
        val page = shownPage(root)!!
        (shadowOf(page).getJavascriptInterface("RichieAndroidPaywallJSI") as PaywallJavascriptInterface)
            .postMessage("""{"name":"did_sign_in","payload":{"email":"reader@example.com","userID":"reader","userToken":"eyJhbGciOiJub25lIn0.eyJzdWIiOiJyZWFkZXIifQ."}}""")
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "maggio-callback://paywall/skip-screen")
        waitUntil { !page.isShown && StartSupport.findByText(root, "Sign out") != null }
    }
}
