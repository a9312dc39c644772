/*
 * Loads the layout spec from the stub directory and checks three stages that use it.
 * ConfigSelector turns a config name plus asset access into a selection; FeedStylingController
 * lays out a feed and either publishes the layout or reports a skip; a driver from DriverFactory
 * positions one article whose title must fit the 360-wide view. Asset reads go to files under the
 * stub config directory, while the controller and driver tests take the spec parsed straight from
 * the file with Gson.
 */
package fi.selbenix.maggio.library.n3k

import com.google.gson.GsonBuilder
import fi.selbenix.common.NormalClock
import fi.selbenix.common.appconfig.n3k.GsonSetupKt
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import fi.selbenix.rxjava.Observable
import fi.selbenix.maggio.library.start.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The layout spec that the stub serves: selected from the asset pack, then laying out a feed. */
@RunWith(RobolectricTestRunner::class)
class FeedLayoutTest {
    /**
     * The stub root comes from the system property "stubs.dir", falling back to "stubs" relative
     * to the working directory.
     */
    private val configDir = File(System.getProperty("stubs.dir", "stubs"), "data/config")
    /**
     * Only the first lambda reads anything: a name that is not a file under the config directory
     * gives null, as the other two always do.
     */
    private val assetAccess = AssetAccess({ File(configDir, it).takeIf(File::isFile)?.readBytes() }, { null }, { null })

    private fun select(assetAccess: AssetAccess): ConfigSelector.Selection {
        val selector = ConfigSelector(Observable.just(ConfigSelector.N3KConfig(null, "layout_spec.json")), Observable.just(assetAccess))
        val results = ArrayList<ConfigSelector.Selection>()
        // The selector may emit off the test thread; waitUntil polls until a selection has
        // arrived, and only the first one is returned.
        selector.subscribe { results += it }
        waitUntil { results.isNotEmpty() }
        return results[0]
    }

    @Test
    fun configSelectorReadsTheSpecAsset() {
        val selection = select(assetAccess)
        assertTrue(selection is ConfigSelector.Selection.Spec)
        assertEquals(1, selection.specification!!.screenLayouts.size)
        // An asset that reads as a lone "{" cannot be parsed as a spec, and the selector answers
        // NoSpecFound rather than failing.
        assertEquals(ConfigSelector.Selection.NoSpecFound, select(AssetAccess({ "{".toByteArray() }, { null }, { null })))
    }

    /**
     * registerTypeAdapters adds the adapters the spec's types need before Gson parses the file.
     */
    private val spec = GsonBuilder().also(GsonSetupKt::registerTypeAdapters).create()
        .fromJson(File(configDir, "layout_spec.json").readText(), LayoutSpecification::class.java)
    private val dates = object : NewsArticleDateFormatting {
        override fun formatDate(newsArticle: NewsArticle): String? = null
    }
    /**
     * The view rect is 360 wide, the bound that the driver test checks the frames against.
     */
    private val viewInfo = ViewInfo(ColorMode.LIGHT, 2.0, LayoutRect(0.0, 0.0, 360.0, 640.0))
    private val article = NewsArticle().apply { id = "a1"; title = "Headline" }

    @Test
    fun stylingControllerPublishesTheLayoutThenSkipsAnUnchangedLoad() {
        val controller = FeedStylingController(DriverFactory(dates, NormalClock(), TypefaceMetrics(), SavedArticles()))
        val outputs = ArrayList<LayoutOutput>()
        var skipped = 0
        // Both subscriptions are made before the first load, so neither the output nor the skip
        // can be missed.
        controller.positionedArticles.subscribe { outputs += it }
        controller.skipLayoutObservable.subscribe { skipped++ }
        controller.load(listOf(article), "front", null, spec, assetAccess, 1.0, viewInfo, false, emptyMap())
        waitUntil { outputs.isNotEmpty() }
        controller.load(listOf(article), "front", null, spec, assetAccess, 1.0, viewInfo, false, emptyMap())
        // Two identical loads give one published layout holding one positioned item, and one skip
        // for the second load.
        assertEquals(listOf(1) to 1, outputs.map { it.positionedItems.size } to skipped)
    }

    @Test
    fun driverLaysOutAnArticleWithItsTitle() {
        val driver = DriverFactory(dates, NormalClock(), TypefaceMetrics(), SavedArticles())
            .makeDriver(assetAccess, spec, StylingLog(), FeedSectionInfo(null), 1.0, viewInfo)!!

        val rows = driver.process(listOf(article), spec)

        assertEquals(1, rows.size)
        assertEquals(1, rows[0].size)
        val item = rows[0][0].article!!.positionedItem
        assertTrue(item.frame.width <= 360.0)
        // Walks the item tree level by level: each step takes all children of the previous level
        // and stops at an empty level, so the Text found is the shallowest one and, within its
        // level, the first in order.
        val text = generateSequence(listOf(item)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }
            .flatten().first { it.displayItem is DisplayItem.Text }
        assertEquals("Headline", (text.displayItem as DisplayItem.Text).spannableString.toString())
        // maxX at most 360 keeps the title inside the view's width.
        assertTrue(text.frame.width > 0.0 && text.frame.maxX <= 360.0)
    }
}
