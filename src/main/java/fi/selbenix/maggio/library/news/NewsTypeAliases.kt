package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.rxjava.Single
import java.io.File

/** Gives the mraid.js file that web pages load, or null. */
typealias MraidFileProvider = () -> File?

/** Gives the feed URL of a tab id, or null. */
typealias UrlProvider = (String) -> String?

/** Gives the feed merge of a tab id, or null. */
typealias MergeConfigProvider = (String) -> Single<MergeCaller>?

/** Gives the client configuration of a feed URL, or null. */
typealias NewsFeedConfigProvider = (String) -> NewsFeedClientConfiguration?
