/*
 * Parses one JSON config twice: AppConfig.fromJson builds the object, then AppConfigParser reads
 * the same JSON into it. The test checks the resulting bookmarks tab title, the downloads tab left
 * without a title, and the top bar's logo asset and width.
 */
package fi.selbenix.maggio.library.io

import fi.selbenix.maggio.library.io.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppConfigParserTest {
    /** A "_bookmarks_" tab goes to the special tabs configuration; "top_bar" gives the top bar its logo. */
    @Test
    fun bookmarksTabAndTopBarAreParsed() {
        val json = """{"tabs_configuration": [{"name": "_bookmarks_", "title": "Saved"}], "top_bar": {"logo": "TopLogo", "logo_width": 90}}"""
        val config = AppConfig.fromJson(json)
        AppConfigParser(RuntimeEnvironment.getApplication()).parse(json, config)

        assertEquals("Saved", config.specialTabsConfiguration.bookmarks.title)
        // The JSON names no downloads tab, so its title stays null.
        assertEquals(null, config.specialTabsConfiguration.downloads.title)
        assertEquals("TopLogo", config.topBarConfig.logoAsset)
        assertEquals(90, config.topBarConfig.logoWidth)
    }
}
