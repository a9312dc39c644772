package fi.selbenix.maggio.library.news

import android.net.Uri
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

/** Makes the openers of section fronts that links and pushes name (LibraryActivity publishes one). */
interface NewsSectionOpenerFactory {
    /** Null when the news config has no section base URL. */
    fun newSectionOpener(): NewsSectionOpener?
}

/** The app's NewsSectionOpenerFactory: section feeds lie under the news config's section base URL. */
class NewsSectionOpenerController(private val sectionBaseUrl: String?) : NewsSectionOpenerFactory {
    override fun newSectionOpener(): NewsSectionOpener? = sectionBaseUrl?.let { NewsSectionOpener(it) }
}

/**
 * Opens a section front that is not a tab: its feed (the base URL, the link's path and its
 * parameters as query) is pushed as a section list on the library's fragment presenter.
 */
class NewsSectionOpener(private val sectionBaseUrl: String) {
    // Internal as the link parser's result is; the JVM name stays plain for LibraryActivity.
    @JvmName("openSection")
    internal fun openSection(sectionFrontUrl: UniversalLinkParserResult.SectionFrontUrl, navigationSource: NavigationSource) {
        val builder = Uri.parse(sectionBaseUrl.trimEnd('/') + "/" + sectionFrontUrl.path.trimStart('/')).buildUpon()
        sectionFrontUrl.params.forEach { (key, value) -> builder.appendQueryParameter(key, value.toString()) }
        val url = builder.build().toString()
        val fragment = News3000Fragment.newInstance(
            position = -1,
            newsFeedClientConfiguration = NewsFeedClientConfiguration(url),
            groupId = groupIdOrDefault(null),
            section = sectionFrontUrl.path,
            isDynamicContent = true,
        )
        Provider.fragmentPresenter.last { it.pushFragment(fragment, "section $url") }
    }
}
