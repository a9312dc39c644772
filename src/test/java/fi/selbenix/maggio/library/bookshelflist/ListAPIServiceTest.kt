/*
 * Checks the optimistic add of ListAPIService against the stub server's /lists. The state
 * published on its events stream shows the new item at once with an operation pending; once the
 * server has answered, the pending list is empty and the item stays. The service is wired with a
 * file-backed cache in the app's files directory and a URL request factory over the shared request
 * queue.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.Gson
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.waitUntil
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The saved-articles list against the stub server (stubs/data/lists). */
@RunWith(RobolectricTestRunner::class)
class ListAPIServiceTest : AgainstStubServer() {
    /** An added item shows at once (pending), and stays once the server answers 200. */
    @Test
    fun addShowsTheItemAtOnceAndKeepsItAfterA200() {
        // The payload is the URL-safe Base64 of a JSON object with an empty ent list and sub
        // "reader".
        val payload = Base64.getUrlEncoder().encodeToString("""{"ent":[],"sub":"reader"}""".toByteArray())
        // The token lambda returns three dot-separated parts: a fixed first part, the payload, and
        // an empty last part.
        val api = ListAPI(server.url() + "/lists", Gson()) { "eyJhbGciOiJub25lIn0.$payload." }
        val cacheFile = File(RuntimeEnvironment.getApplication().filesDir, "saved.json")
        val service = ListAPIService("saved", api, ListAPICache(ListAPICacheFile(cacheFile)), URLSingleFactory.make(Provider.nativeRequestQueue.get()!!))
        // A CopyOnWriteArrayList lets the subscriber append states while the test reads last().
        val states = java.util.concurrent.CopyOnWriteArrayList<ListAPIState>()
        service.events.subscribe { if (it is Event.StateUpdate) states += it.new }

        service.add("a1")
        // This is read straight after add without idling, so the pending state must be published
        // before add returns.
        assertEquals(setOf(ListAPIItem("a1")), states.last().computedItems)
        assertTrue(states.last().pendingOperations.isNotEmpty())

        // waitUntil runs the main looper until the server's answer has cleared the pending
        // operations.
        waitUntil { states.last().pendingOperations.isEmpty() }
        assertEquals(ListAPIState(setOf(ListAPIItem("a1")), emptyList()), states.last())
    }
}
