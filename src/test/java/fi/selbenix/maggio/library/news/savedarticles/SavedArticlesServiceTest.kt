/*
 * Swaps a made-up sign-in token into the user profile, then saves and forgets one article through
 * the saved articles service. After each step it polls the stub server's list endpoint with the
 * same token until the answer matches, then checks the service's local set. The profile's original
 * token is restored in finally, whether the test passes or fails.
 */
package fi.selbenix.maggio.library.news.savedarticles

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.launched
import fi.selbenix.maggio.library.start.waitUntil
import java.net.URL
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Saved articles as the launch sets them up from the stub config's bookshelf_list. */
@RunWith(RobolectricTestRunner::class)
class SavedArticlesServiceTest : AgainstStubServer() {
    /** A signed-in user saves an article, then forgets it: the saved list and the server's list follow. */
    @Test
    fun saveThenForgetThroughTheListApi() = launched {
        val profile = Provider.userProfile.get()!!
        // Three dot-separated parts: the middle one is the unpadded URL-safe Base64 of the shown
        // JSON, and the last one is empty.
        val token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"ent":[],"sub":"reader-7"}""".toByteArray()) + "."
        val kept = profile.distfreeToken
        profile.distfreeToken = token
        try {
            val service = Provider.savedArticlesService.get()!!.value!!
            // Reads the server's lists with the same bearer token that the profile now carries.
            fun served() = URL(server.url() + "/lists").openConnection().apply { setRequestProperty("Authorization", "Bearer $token") }
                .getInputStream().reader().readText()

            service.saveArticle("article-1")
            waitUntil { served().contains("\"article-1\"") }
            assertEquals(setOf("article-1"), service.articles.value)

            service.forgetArticle("article-1")
            // After the forget, the server keeps the saved list as an empty object rather than
            // dropping it.
            waitUntil { served() == """{"lists":{"saved":{}}}""" }
            assertEquals(emptySet<String>(), service.articles.value)
        } finally {
            profile.distfreeToken = kept
        }
    }
}
