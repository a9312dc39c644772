package fi.selbenix.maggio.library.news

/** A run of feed items (articles and ads) under one section title. */
data class NewsItemSection(val title: String, val articles: List<NewsItem>)
