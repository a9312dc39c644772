/*
 * Builds the content for the article swiper from the configured news tabs. The tabs are chosen
 * first, each tab with a feed config is indexed by its feed URL, and each feed is then loaded
 * through the provider factory. Its articles are filtered and split into sections, and those
 * sections become table-of-contents entries that hold 1-based article positions. In focused mode
 * only articles whose uuid matches are kept, no TOC is built and duplicate ids are dropped.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import java.util.UUID

fun UserProfile.swiperContent(
    groupId: String?,
    otherId: String?,
    focusedOnly: Boolean,
    uuid: UUID? = null,
): ArticleSwiperContent {
    // Each source that yields an empty array falls through to the next one. For example, a groupId
    // with no holder entry gives an empty array, so the app config tabs for that group are tried,
    // then all app config tabs.
    val tabConfigurations = (
        if (groupId != null) {
            CurrentTabListHolder.tabsConfiguration[groupId] ?: emptyArray()
        } else {
            // With a null groupId, the tabs of every group in the holder are concatenated.
            CurrentTabListHolder.tabsConfiguration.values.flatMap { it.toList() }.toTypedArray()
        }
        )
        .takeUnless { it.isEmpty() }
        ?: appConfig?.getTabsForGroup(groupId)?.toTypedArray()?.takeUnless { it.isEmpty() }
        ?: appConfig?.tabConfigurations
        ?: emptyArray()

    val contentFeedUrls = mutableListOf<String>()
    val tabConfigurationsMap = HashMap<String, TabConfiguration>()

    // Two tabs can share a feed URL. The URL is then listed twice, but the map keeps only the
    // later tab, so both passes use that tab.
    for (tabConfiguration in tabConfigurations) {
        tabConfiguration.newsFeedConfig?.let {
            contentFeedUrls.add(it.url)
            tabConfigurationsMap[tabConfiguration.newsFeedConfig.url] = tabConfiguration
        }
    }

    var initialContentFilePath: String? = null
    // Counts the articles from earlier feeds, so that TOC positions run across all feeds and not
    // per feed.
    var articleCount = 0
    val articles = mutableListOf<NewsArticle>()
    val tocViewEntries = mutableListOf<TocViewEntry>()

    for (feedUrl in contentFeedUrls) {
        val tabConfiguration = tabConfigurationsMap[feedUrl]
        val newsFeedConfig = tabConfiguration?.newsFeedConfig
        val provider = NewsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(feedUrl, newsFeedConfig?.mergeConfig)
        val feed = provider?.feed

        // When several feeds match, the last match sets the path.
        if ((feedUrl == groupId || feedUrl == otherId) && !focusedOnly) {
            initialContentFilePath = feed?.contentFilePath
        }

        val allArticlesBySection = feed?.articles ?: emptyList()

        val newArticles = allArticlesBySection
            .filter { !it.excludeArticlePolicy(focusedOnly, uuid) }

        articles.addAll(newArticles)
        val sections = createDefaultSectionsFromItems(newArticles) ?: emptyList()

        if (newArticles.isNotEmpty() && !focusedOnly) {
            // Example: if earlier feeds contributed 3 articles, this tab's entry points at
            // position 4 with level 0, and its section entries use level 1. Sections with an empty
            // title get no entry but still advance the count.
            tocViewEntries.add(TocViewEntry(tabConfiguration?.name ?: "", 0, articleCount + 1))
            for (section in sections) {
                if (section.title.isNotEmpty())
                    tocViewEntries.add(TocViewEntry(section.title, 1, articleCount + 1))
                articleCount += section.articles.size
            }
        } else {
            // Without TOC entries, the count still advances so that later positions stay correct.
            articleCount += newArticles.size
        }
    }

    return ArticleSwiperContent(
        if (focusedOnly) articles.distinctBy { it.id }.toMutableList() else articles,
        tocViewEntries,
        initialContentFilePath,
        tabConfigurationsMap.entries.associate { it.key to it.value.identifier },
    )
}

/**
 * Wraps the provider's current feed articles without filtering or sectioning; a missing feed
 * yields an empty list.
 */
fun NewsArticleFragment.DynamicFeedContent.swiperContent() = ArticleSwiperContent(
    feedProvider.feed?.articles?.toList().orEmpty(),
)

// Starts a new section whenever an article's section title changes; ads stay in the current section.
private fun createDefaultSectionsFromItems(items: List<NewsItem>?): List<NewsItemSection>? {
    if (items == null) {
        return null
    }
    var sectionTitle: String? = null
    val sections = mutableListOf<NewsItemSection>()
    val sectionItems = mutableListOf<NewsItem>()
    for (item in items) {
        when (item.itemType) {
            NewsItem.NewsItemType.ARTICLE -> {
                val article = item as NewsArticle
                // While no titled section is open, the items collected so far are not flushed.
                // They join the next section, so an ad before the first article lands in that
                // article's section.
                if (sectionTitle != article.sectionTitle) {
                    if (!sectionTitle.isNullOrEmpty()) {
                        sections.add(NewsItemSection(sectionTitle, sectionItems.toList()))
                        sectionItems.clear()
                    }
                    sectionTitle = article.sectionTitle
                }
                sectionItems.add(item)
            }
            NewsItem.NewsItemType.AD -> sectionItems.add(item)
            else -> {}
        }
    }
    // The last section is flushed here; it gets an empty title if no article had a section title.
    if (sectionItems.isNotEmpty()) {
        sections.add(NewsItemSection(sectionTitle ?: "", sectionItems.toList()))
    }
    return sections.toList()
}

/**
 * In focused mode an article is kept only if uuid() equals the given uuid, so a null uuid keeps
 * only articles whose uuid() is also null.
 */
private fun NewsArticle.excludeArticlePolicy(focusedOnly: Boolean, uuid: UUID? = null): Boolean = if (focusedOnly) {
    uuid() != uuid
} else {
    swipeDisabled || externalBrowserUrl != null
}
