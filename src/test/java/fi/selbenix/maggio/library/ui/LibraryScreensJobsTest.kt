package fi.selbenix.maggio.library.ui

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSettingsPageBinding
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.UIUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screen and the URL tab. */
@RunWith(RobolectricTestRunner::class)
class LibraryScreensJobsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val userProfile = UserProfile.nonNullInstance(activity)

    /** The profile outlives the test (one per process): later tests start signed out. */
    @After
    fun signOut() {
        userProfile.setUserName(null)
        userProfile.distfreeToken = null
        userProfile.setZoomFactor(1f)
    }

    /** Signed in, the account rows offer Sign out and no Sign in; tapping the 200 % zoom stores 2. */
    @Test
    fun settingsSignedInOffersSignOutAndTheZoomToggleSetsZoomFactor() {
        userProfile.setUserName("anna")
        val localeContext = LocaleContext(activity, Locale.ENGLISH)
        val model = createSettingsViewModel(activity, localeContext, userProfile, false, SettingsNewsCache.CachingStatus.Inactive, 0L, null).viewModel
        val buttons = model.items.filterIsInstance<SettingsViewModelItem.ButtonGroup>().flatMap { it.items }
        assertTrue(buttons.any { it is SettingsButton.SignOut })
        assertTrue(buttons.none { it is SettingsButton.SignIn })

        val inflater = LayoutInflater.from(ContextThemeWrapper(activity, R.style.AppTheme))
        val binding = MFragmentSettingsPageBinding.inflate(inflater)
        binding.settingsRecyclerView.layoutManager = LinearLayoutManager(activity)
        val controller = SettingsViewController(binding, activity, localeContext, userProfile, inflater, CoroutineScope(Dispatchers.Unconfined), null)
        val holder = controller.createViewHolder(binding.settingsRecyclerView, controller.getItemViewType(0))
        controller.bindViewHolder(holder, 0)
        (holder as SettingsItemHolder.Toggle).binding.settingsItemToggleToggle.getChildAt(2).performClick()
        assertEquals(2f, userProfile.zoomFactor, 0f)
    }

    /** Hide-on-scroll sets the flags of a bar in an app bar; a bar elsewhere keeps its layout params. */
    @Test
    fun hideBarOnScrollLeavesABarOutsideAnAppBarAlone() {
        val bar = FrameLayout(activity).apply { layoutParams = FrameLayout.LayoutParams(1, 1) }
        UIUtils.enableHideBarOnScroll(bar, true)
        assertNotNull(bar.layoutParams)
    }

    /** The URL tab's page is loaded with the login token in its fragment, under the tab's key. */
    @Test
    fun urlTabLoadsItsPageWithTheLoginToken() {
        userProfile.distfreeToken = "reader-token"
        val fragment = WebFragment.createWebFragment("https://news.example/tab", 0, null, null, "key")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://news.example/tab#key=reader-token", shadowOf(fragment.view as WebView).lastLoadedUrl)
    }
}
