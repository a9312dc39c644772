/*
 * Drives the e-paper component end to end against the stub server: each test builds an Editions
 * object with a fixed token provider, initializes it, updates its feed, then exercises one job
 * through the providers and presenter it exposes. Callback-based calls are turned into plain
 * values by await, which runs the main looper until the callback fires, so each step has finished
 * before the next assertion. EditionsHolder keeps a static instance that outlives a test, so
 * tearDown clears it by reflection. The cover test stops the shared server and restarts it on the
 * same port before it returns.
 */
package fi.selbenix.editions

import fi.selbenix.maggio.library.start.AgainstStubServer
import android.app.Application
import android.graphics.Bitmap
import androidx.viewpager.widget.ViewPager
import fi.selbenix.ads.AdManager
import fi.selbenix.common.IntSize
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.maggio.R
import fi.selbenix.maggio.reader.IssueReadingActivity
import fi.selbenix.maggio.library.start.waitUntil
import java.net.URI
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The e-paper jobs through Editions against the stub server (stubs/data/editions). */
@RunWith(RobolectricTestRunner::class)
class EditionsJobsTest : AgainstStubServer() {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Fixed ids of editions in the stub data. The tests use free as downloadable, paid as refused
     * for lack of entitlements, notDownloaded as never fetched, and fromDiff as appearing only
     * after a second feed update.
     */
    private val free = UUID.fromString("11111111-0000-4000-8000-000000000001")
    private val paid = UUID.fromString("11111111-0000-4000-8000-000000000002")
    private val notDownloaded = UUID.fromString("11111111-0000-4000-8000-000000000003")
    private val fromDiff = UUID.fromString("11111111-0000-4000-8000-000000000005")

    @After
    fun tearDown() {
        // The static field is already set once updatedEditions has run, as the catalog test reads
        // it non-null; nulling it keeps one test's Editions from reaching the next.
        EditionsHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the callback given to start has been called; returns its value. */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        // A list is used rather than a nullable variable, so a callback that delivers null (an
        // unknown edition, an open without error) still counts as called. Later calls are
        // appended, but only the first value is returned.
        val results = ArrayList<T>()
        start { results += it }
        waitUntil { results.isNotEmpty() }
        return results[0]
    }

    private val tokenProvider = object : TokenProvider {
        // The token is always answered synchronously with the same string, whatever the reason or
        // trigger; the paid edition's download ending in "no entitlements" shows it grants none.
        override val hasToken = true
        override fun token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger, completion: (String?) -> Unit) =
            completion("signed-in-without-entitlements")
    }

    /**
     * Both steps must report true, and they run in this order. The first feed update loads the
     * catalog only, so fromDiff is absent until updateFeed runs again.
     */
    private fun updatedEditions(listener: AnalyticsListener? = null): Editions {
        val editions = Editions("stub-app", tokenProvider, listener, app, AdManager(true), EditionsConfiguration(), AppdataNetworkingImpl(app))
        assertTrue(await { done -> editions.initialize(done) })
        assertTrue(await { done -> editions.updateFeed(done) })
        return editions
    }

    /**
     * Throws NullPointerException when the provider is missing or the id is not in the feed, so
     * callers always get a non-null Edition.
     */
    private fun Editions.edition(id: UUID): Edition = await { done -> editionProvider!!.edition(id) { done(it!!) } }

    @Test
    fun initializeAndUpdateFeedDownloadTheCatalogThenItsDiff() {
        val editions = updatedEditions()
        // The lookup answers null here, and await passes that null through as a completed call.
        assertNull(await { done -> editions.editionProvider!!.edition(fromDiff, done) })

        // The second update brings the diff, and the edition missing a moment ago now resolves.
        assertTrue(await { done -> editions.updateFeed(done) })
        assertEquals("Daily 4.5.", editions.edition(fromDiff).title)
    }

    @Test
    fun catalogQueriesPageEditionsCountThemAndListProducts() {
        val provider = updatedEditions().editionProvider!!
        // GMT makes each parsed date midnight UTC whatever the machine's zone, so the range
        // boundaries line up with the stub dates.
        val date = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("GMT") }
        // With the last argument 1, each page carries one edition. The two editions in the range
        // come back as [free] with more to follow, then [paid] as the last page.
        val paginator = provider.editions(listOf("orga/daily"), date.parse("2024-05-01"), date.parse("2024-05-04"), 1)

        val first = await<Result<Page>> { done -> paginator.next(done) }.getOrThrow()
        val second = await<Result<Page>> { done -> paginator.next(done) }.getOrThrow()
        assertEquals(listOf(free) to true, first.editions.map { it.id } to first.hasNext)
        assertEquals(listOf(paid) to false, second.editions.map { it.id } to second.hasNext)
        // Counts are keyed by year, then by two-digit month: the stub catalog gives 2 editions in
        // April 2024 and 3 in May. Products are compared as a set, so their order does not matter.
        assertEquals(mapOf("2024" to mapOf("04" to 2, "05" to 3)), await { done -> provider.editionCounts(null, done) })
        assertEquals(
            setOf(EditionsProduct("orga/daily", "Daily"), EditionsProduct("orga/weekend", "Weekend"), EditionsProduct("orgb", "B News")),
            await<List<EditionsProduct>> { done -> EditionsHolder.instance!!.editionProductsProvider!!.products(done) }.toSet()
        )
    }

    /**
     * Turns each terminal download callback into one string for await, so a test can assert which
     * outcome ended the download. progress keeps the highest value reported, so a finished
     * download shows 1.
     */
    private class Listener(val done: (String) -> Unit) : DownloadProgressListener {
        var progress = 0f
        override fun editionWillStartDownload(edition: Edition) {}
        override fun editionDidDownload(edition: Edition) = done("downloaded")
        override fun editionDidFailDownload(edition: Edition, error: Throwable?) = done("failed: $error")
        override fun editionDownloadProgress(edition: Edition, progress: Float, paused: Boolean, downloadedAmount: Long, downloadSize: Long) {
            this.progress = maxOf(this.progress, progress)
        }
        override fun editionDidFailWithNoEntitlements(edition: Edition) = done("no entitlements")
    }

    @Test
    fun downloadListMeasureAndDeleteEditions() {
        val editions = updatedEditions()
        val (freeEdition, paidEdition) = editions.edition(free) to editions.edition(paid)
        var listener: Listener? = null
        // The listener is captured through also, so its progress can be read after await returns.
        val result = await<String> { done -> editions.editionPresenter.downloadEdition(freeEdition, Listener(done).also { listener = it }) }
        assertEquals("downloaded" to 1f, result to listener!!.progress)
        assertEquals(listOf(free), editions.downloadedEditionsProvider.downloadedEditions().map { it.id })
        assertTrue(await<Long> { done -> editions.editionsDiskUsageProvider.totalDiskUsageByDownloadedEditionsInBytes(done) } > 0)
        // The paid edition ends through editionDidFailWithNoEntitlements, not through the general
        // failure callback.
        assertEquals("no entitlements", await<String> { done -> editions.editionPresenter.downloadEdition(paidEdition, Listener(done)) })

        // The delete callback carries no value, so Unit is handed to await.
        await<Unit> { done -> editions.downloadedEditionsManager.deleteEdition(free) { done(Unit) } }
        assertEquals(emptyList<DownloadedEdition>(), editions.downloadedEditionsProvider.downloadedEditions())
    }

    @Test
    fun openingStartsTheReaderAtTheAskedPageAndItsEventsReachTheListener() {
        val events = ArrayList<AnalyticsEventId>()
        // The trailing lambda is the AnalyticsListener; it keeps only each event's name.
        val editions = updatedEditions { events += it.name }
        val (freeEdition, otherEdition) = editions.edition(free) to editions.edition(notDownloaded)
        // The download must finish first; an edition that was never downloaded gets
        // EDITION_NOT_DOWNLOADED, as the last assertion shows.
        await<String> { done -> editions.editionPresenter.downloadEdition(freeEdition, Listener(done)) }

        // A null answer means no OpenError; the page argument asked for is 2.
        assertNull(await<OpenError?> { done -> editions.editionPresenter.openEdition(freeEdition, app, 2, done) })
        // Robolectric records the started intent instead of launching it. Building the reader from
        // that intent and calling setup runs its lifecycle.
        val intent = shadowOf(app).nextStartedActivity
        val reader = Robolectric.buildActivity(IssueReadingActivity::class.java, intent).setup().get()
        // Asked page 2 shows as pager item 1.
        assertEquals(1, reader.findViewById<ViewPager>(R.id.maggioReaderSpreadsPager)!!.currentItem)
        assertEquals(listOf(AnalyticsEventId.EVENT_DID_BEGIN_READING), events)
        // The overload without a page argument is used here.
        assertEquals(OpenError.EDITION_NOT_DOWNLOADED, await<OpenError?> { done -> editions.editionPresenter.openEdition(otherEdition, app, done) })
    }

    @Test
    fun coverComesFromTheNetworkThenFromTheCache() {
        val editions = updatedEditions()
        val edition = editions.edition(free)
        val fromNetwork = await<Bitmap?> { done -> editions.editionCoverProvider.coverBitmapForEdition(edition, IntSize(200, 200)) { image, _ -> done(image) } }
        // The port is kept so the restarted server answers at the same URL.
        val port = URI(server.url()).port
        // With the server down, the second bitmap can only come from the cover cache.
        server.stop()
        val fromCache = await<Bitmap?> { done -> editions.editionCoverProvider.coverBitmapForEdition(edition, IntSize(200, 200)) { image, _ -> done(image) } }
        assertNotNull(fromNetwork)
        // The cached image is 133 wide and 200 tall for the 200x200 request.
        assertEquals(133 to 200, fromCache!!.width to fromCache.height)
        // The server field of the shared base class is reassigned. Its data comes from the
        // stubs.dir property (default "stubs"), under data.
        server = StubServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "data")).start(port)
    }
}
