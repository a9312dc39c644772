/*
 * Exercises the news layer directly, mostly against the stub server: feed parsing, feed download
 * with reuse on 304, the offline cache and precacher, the local article HTTP server, bearer tokens
 * in script fetches, date lines, search URLs, the swiper's indexing and swiper content over two
 * tabs. Two helpers build the feed provider factory and NewsNetworking as the app's setup does.
 * offMain runs a suspending test on a background thread while the main looper keeps running. Tests
 * that set process-wide holders or tokens restore them in finally blocks.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.localnews.FeedsUpdateTracker
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import android.util.DisplayMetrics
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.cache.NewsCacheDatabase
import fi.selbenix.maggio.library.news.cache.SectionOfflineArticlesPrecacher
import fi.selbenix.maggio.library.news.cache.expireSectionCached
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import com.google.gson.Gson
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.io.AppConfigParser
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.start.waitUntil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The news jobs: feed parsing, feed download against the stub server (stubs/data/news), dates, search, swiper, local news. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest : AgainstStubServer() {
    /** Runs the block on a background thread while the main looper runs, and rethrows its failure. */
    private fun offMain(block: suspend () -> Unit) {
        // async keeps the block's exception in the Deferred instead of handing it to the scope, so
        // it can be rethrown after the wait.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        waitUntil { job.isCompleted }
        // The job has already completed, so await returns at once and rethrows any failure of the
        // block on the test thread, failing the test.
        runBlocking { job.await() }
    }

    /** The factory as NewsSetup builds it, with the app's download queue. */
    private fun factory(): NewsFeedProviderFactory {
        // The factory shares the app's download queue; the !! fails the test at once if the
        // provider holds none.
        val queue = Provider.nativeRequestQueue.get()!!
        // The lambdas that return null leave out the MRAID file, feed URL, merge config and feed
        // config, and no local tab group ids or entitlements provider are given.
        return NewsFeedProviderFactory(
            downloadQueue = queue,
            mraidFileProvider = { null },
            assetsBaseDir = File(RuntimeEnvironment.getApplication().filesDir, "news_feeds").absolutePath,
            feedTransformer = null,
            feedUrlProvider = { null },
            mergeConfigProvider = { null },
            newsFeedConfigProvider = { null },
            mergeCallerFactory = MergeCallerFactory(Single.never(), Schedulers.io(), URLSingleFactory.make(queue)),
            localTabGroupIds = null,
            impressionBeaconPoster = ImpressionBeaconPoster.makeURLDownloading(queue),
            appLifecycle = ApplicationLifecycle(object : ApplicationLifecycle.Callbacks {
                // The lifecycle callbacks ignore both transitions.
                override fun onAppToForeground() = Unit
                override fun onAppToBackground() = Unit
            }),
            entitlementsProvider = null,
        )
    }

    /** NewsNetworking as NewsSetup makes it (the Cronet engine off the main thread), over stubs/data/news/articles. */
    private fun networking(): NewsNetworking {
        val app = RuntimeEnvironment.getApplication()
        // The engine is created on its own single-thread executor, and get() blocks the caller
        // until it is ready or rethrows its failure.
        val engine = Executors.newSingleThreadExecutor().submit<org.chromium.net.CronetEngine> { CronetFactory.create(app, true) }.get()
        // The trailing slash on the base URL makes article paths resolve under /news/articles/
        // instead of replacing its last segment; the last lambda returns its argument unchanged.
        return NewsNetworking(NewsNetworking.CronetConnectionProvider(engine), null, URL(server.url() + "/news/articles/"), null) { it }
    }

    @Test
    fun offlineCacheExpiresUnkeptArticlesAndAssetsAndPrecacherFinishesOnce() = offMain {
        // The cache lives in an in-memory database, and create() sets it up before any write.
        val cache = NewsCache(NewsCacheDatabase(NewsCacheDatabase.Location.Memory)).also { it.create() }
        val section = URL(server.url() + "/news/feed.json")
        val saved = NewsArticleIdentification("saved", "h")
        val assetUrl = URL(server.url() + "/common/fox.txt")
        // The article is kept for offline use in this section, which gives the asset saved next an
        // article to belong to.
        cache.keepArticleForOffline(saved, section, "{}".toByteArray())
        cache.saveAsset(saved, assetUrl, "text/plain", null, "fox".toByteArray())
        assertNotNull(cache.asset(assetUrl))
        // An asset of an article that the cache does not hold breaks the mapping's key: the write fails, and says so.
        assertTrue(runCatching { cache.saveAsset(NewsArticleIdentification("unsaved", "h"), assetUrl, "text/plain", null, "fox".toByteArray()) }.isFailure)
        // No ids are kept for the section, so the saved article and its asset are both dropped.
        expireSectionCached(emptyList(), cache, section)
        assertNull(cache.readArticle(saved))
        assertNull(cache.asset(assetUrl))

        val ids = listOf(NewsArticleIdentification("a1", null), NewsArticleIdentification("missing", null))
        // The stub serves "a1" but not "missing"; toList collects every progress value the
        // precacher emits until its flow ends.
        val progress = SectionOfflineArticlesPrecacher(RuntimeEnvironment.getApplication(), ids, cache, networking(), section).run().toList()
        assertEquals(1, progress.count { it.finished })
        // Of all the progress values, just one is marked finished, and the last one equals the
        // Progress given here.
        assertEquals(SectionOfflineArticlesPrecacher.Progress(1, 1, true, 0), progress.last())
    }

    @Test
    fun feedParseKeepsStyledArticlesAndAdsAndSkipsStylelessItems() {
        // Three items: a styled article, an item styled "ad", and an article with no
        // list_layout_style.
        val json = """{"articles":[
            {"id":"22222222-0000-4000-8000-000000000001","title":"A","list_layout_style":"big","date":"2024-05-02T08:30:00Z"},
            {"id":"22222222-0000-4000-8000-000000000009","list_layout_style":"ad","ad_provider":"x"},
            {"id":"22222222-0000-4000-8000-000000000002","title":"No style"}]}"""
        // The lambda supplies the publisher id, which the JSON does not carry.
        val feed = NewsFeedParser.parseNewsFeed(json) { "generated" }
        // single() fails unless the styleless item was dropped and the ad kept out of the
        // articles.
        val article = feed.articles!!.single()
        assertEquals("A", article.title)
        // The JSON date 2024-05-02T08:30:00Z, as milliseconds since the epoch.
        assertEquals(1714638600000L, article.date!!.time)
        assertEquals(0, article.originalIndex)
        assertEquals("generated", article.publisherId)
        assertTrue(feed.bannerAds!!.single() is NewsBannerAd)
        // items holds the styled article and the ad, 2 of the 3 entries.
        assertEquals(2, feed.items!!.size)
    }

    @Test
    fun feedDownloadEmitsTheFeedAndReusesItOn304() {
        val provider = factory().getNewsFeedProvider(server.url() + "/news/feed.json", null as NewsFeedMergeConfiguration?)
        // The listener may run on another thread, so a CopyOnWriteArrayList collects the feeds.
        val feeds = CopyOnWriteArrayList<NewsFeed?>()
        provider.addListener { _, feed -> feeds.add(feed) }
        provider.update()
        waitUntil { feeds.size == 1 }
        assertEquals("First", feeds[0]!!.articles!!.single().title)
        // The second update meets a 304 from the stub, so the provider hands out the same feed
        // object again, which assertSame checks.
        provider.update()
        waitUntil { feeds.size == 2 }
        assertSame(feeds[0], feeds[1])
    }

    @Test
    fun localNewsTrackerGivesBothFeedsJsonOnceBothReport() {
        val factory = factory()
        val providers = listOf("/news/feed.json", "/news/local.json").map {
            factory.getNewsFeedProvider(server.url() + it, null as NewsFeedMergeConfiguration?)
        }
        var result: List<String>? = null
        // The tracker emits once both providers have reported; its list keeps the providers'
        // order, feed.json first and local.json second, each as the feed's JSON text.
        FeedsUpdateTracker(providers).update().subscribe { list, _ -> result = list }
        waitUntil { result != null }
        assertEquals(2, result!!.size)
        assertTrue(result!![0].contains("\"First\"") && result!![1].contains("\"Local\""))
    }

    @Test
    fun articleServerServesArticleHtmlAndPackFilesButNothingOutsideThePack() {
        val app = RuntimeEnvironment.getApplication()
        val networking = networking()
        val root = File(app.cacheDir, "pack-root")
        // The pack is one directory below the root, so secret.txt sits beside it, outside the
        // pack.
        File(root, "pack").mkdirs()
        File(root, "pack/style.css").writeText("body{}")
        File(root, "secret.txt").writeText("secret")
        AssetPackHolder.injectAssetPack(AssetPack(File(root, "pack").path, DisplayMetrics(), 1f))
        // The server gets article HTML through the networking built above; the second lambda
        // answers null.
        val httpServer = NewsArticleHttpServer({ networking }, { null }, Executors.newSingleThreadScheduledExecutor(), Executors.newCachedThreadPool())
        httpServer.start()
        try {
            fun get(path: String): Pair<Int, String> {
                // The port is read after start(), so the server is already bound.
                val connection = URL("http://127.0.0.1:${httpServer.listeningPort}/$path").openConnection() as HttpURLConnection
                val code = connection.responseCode
                // A body is read only on 200; any other code is paired with an empty string, so
                // the 404 check looks at the code alone.
                return code to (if (code == 200) connection.inputStream.readBytes().toString(Charsets.UTF_8) else "")
            }
            // "a1/_/" is fetched through the stub's articles path, and "global/app-assets/" maps
            // onto the injected pack directory.
            assertEquals(200 to "<p>First article</p>", get("a1/_/"))
            assertEquals(200 to "body{}", get("global/app-assets/style.css"))
            // A "../" path that climbs out of the pack gives 404, even though secret.txt exists
            // beside it.
            assertEquals(404, get("global/app-assets/../secret.txt").first)
        } finally {
            httpServer.stop()
        }
    }

    @Test
    fun jsFetchSendsABearerTokenOnlyToAFeedFlaggedForAuthorization() {
        val app = RuntimeEnvironment.getApplication()
        // The tab's feed URL "entitlements" is relative to section_base_url and is flagged to send
        // the authorization header.
        val json = """{"news":{"section_base_url":"${server.url()}/"},
            "tabs_configuration":[{"name":"Members","news_feed_config":{"url":"entitlements","send_authorization_header":true}}]}"""
        // fromJson builds the config, then AppConfigParser fills it from the same JSON.
        val config = AppConfig.fromJson(json).also { AppConfigParser(app).parse(json, it) }
        val gateway = Provider.tokenGateway.get()!!
        Provider.entitlementsProvider.getOrSet {
            EntitlementsProvider(EntitlementsEndpoint.create(server.url() + "/entitlements", null), Provider.urlAsyncFactory.get()!!, gateway,
                UserProfilePurchasedProductsGateway.INSTANCE, Gson(), EntitlementsAnalyticsDataStore(app, Gson())) { true }
        }
        // The stub server answers a bearer token that is not a JWT with 401.
        gateway.token = "not-a-jwt"
        try {
            val js = JavaScriptRuntimeWrapper(config, Executors.newSingleThreadExecutor().submit<org.chromium.net.CronetEngine> { CronetFactory.create(app, true) }.get())
            // This URL matches the flagged tab's feed URL, so the request carries the token and
            // the stub answers 401.
            val flagged = js.evaluateScript("fetch('${server.url()}/entitlements')") as String
            assertTrue(flagged, flagged.contains("401"))
            // The query string makes the URL differ from the flagged one, so no token goes with it
            // and the stub answers 200.
            assertTrue((js.evaluateScript("fetch('${server.url()}/entitlements?other')") as String).contains("\"status\":200"))
        } finally {
            // The token is cleared even when an assertion fails, so later tests do not send it.
            gateway.token = null
        }
    }

    @Test
    fun dateLineShowsTheUpdatedDateWhenThereIsNoDate() {
        val json = """{"articles":[{"id":"22222222-0000-4000-8000-000000000001","list_layout_style":"big","updated_date":"2024-05-02T08:30:00Z"}]}"""
        // The article has an updated_date but no date.
        val article = NewsFeedParser.parseNewsFeed(json).articles!!.single()
        val dateFormatter = DateFormatter(true)
        // The expected line comes from the same DateFormatter applied straight to the updated
        // date.
        val expected = dateFormatter.getFormattedDate(article.updatedDate)
        assertNotNull(expected)
        // With no date, formatDate falls back to the updated date and so gives the same string.
        assertEquals(expected, NewsArticleDateFormatter(dateFormatter).formatDate(article))
    }

    @Test
    fun searchUrlEncodesTheQuery() {
        // The query replaces {{query}} form-encoded: the space becomes "+" and "&" becomes "%26",
        // so it cannot split off a new parameter.
        assertEquals("http://s/search?q=a+b%26c", SearchFeedURLProvider("http://s/search?q={{query}}").getUrl("a b&c"))
    }

    @Test
    fun articleIndexCountsSlotAds() {
        val source = object : NewsArticleSequenceSource {
            // Each batch has A, whose fourth argument is "slot", which puts an ad entry after it,
            // and B, which has none.
            override suspend fun nextBatch() = listOf(
                NewsArticleSequenceMember("A", null, "s", "slot"),
                NewsArticleSequenceMember("B", null, "s", null),
            )
        }
        // Dispatchers.Unconfined runs the swiper's coroutines on the calling thread until their
        // first suspension.
        val swiper = NewsArticlesSwiper(source, NewsArticleIdentification("start", null), CoroutineScope(Dispatchers.Unconfined))
        swiper.didShowEntryAt(0)
        // Showing entry 0 lets the swiper grow its list; the wait ends once the start article, A,
        // the ad and B are all there.
        waitUntil { swiper.entries().size == 4 }
        // [start, A, ad, B]
        assertEquals(3, swiper.articleIndex(NewsArticleIdentification("B", null)))
    }

    @Test
    fun swiperContentOverTwoFeedsNumbersTocPagesAcrossFeeds() {
        val factory = factory()
        // The holder makes the factory reachable process-wide; the finally block clears it again.
        NewsFeedProviderFactoryHolder.factory = factory
        val tabs = listOf("Sections" to "/news/sections.json", "Front" to "/news/feed.json").map { (name, path) ->
            TabConfiguration().also {
                it.name = name
                it.newsFeedConfig = NewsFeedClientConfiguration(server.url() + path)
            }
        }
        for (tab in tabs) {
            // The same factory is asked for each tab's URL, and each provider is updated until its
            // feed has loaded, so swiperContent finds the feeds ready.
            val provider = factory.getNewsFeedProvider(tab.newsFeedConfig.url, null as NewsFeedMergeConfiguration?)
            provider.update()
            waitUntil { provider.feed != null }
        }
        // swiperContent reads the "news" tabs from this holder.
        CurrentTabListHolder.tabsConfiguration["news"] = tabs.toTypedArray()
        try {
            val content = UserProfile.nonNullInstance(RuntimeEnvironment.getApplication()).swiperContent("news", null, false)
            // Four articles come from both feeds; the TOC lists the Sections tab, its sections S1
            // and S2, then Front, whose last number 4 goes on past the Sections feed's entries
            // instead of starting again at 1.
            assertEquals(4, content.articles.size)
            assertEquals(
                listOf(TocViewEntry("Sections", 0, 1), TocViewEntry("S1", 1, 1), TocViewEntry("S2", 1, 3), TocViewEntry("Front", 0, 4)),
                content.sections,
            )
        } finally {
            // Both globals are restored even on failure, so later tests start without them.
            CurrentTabListHolder.tabsConfiguration.remove("news")
            NewsFeedProviderFactoryHolder.factory = null
        }
    }
}
