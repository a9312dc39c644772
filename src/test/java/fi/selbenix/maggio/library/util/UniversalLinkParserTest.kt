package fi.selbenix.maggio.library.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app config's universal link script, run in the JavaScript engine. */
@RunWith(RobolectricTestRunner::class)
class UniversalLinkParserTest {
    @Test
    fun scriptResultsBecomeLinkTargets() {
        val parser = UniversalLinkParser(
            "function parseUniversalLink(url) { return url.indexOf('/a/') >= 0 ? {type: 'article', id: 'a1'} : null; }")
        assertEquals("a1", (parser.parse("https://news.example/a/1") as UniversalLinkParserResult.Article).id)
        assertSame(UniversalLinkParserResult.None, parser.parse("https://news.example/other"))
        // An article result without its id is no link target.
        assertSame(UniversalLinkParserResult.None,
            UniversalLinkParser("function parseUniversalLink(url) { return {type: 'article'}; }").parse("https://news.example/a/1"))
    }
}
