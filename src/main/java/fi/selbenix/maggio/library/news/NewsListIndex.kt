package fi.selbenix.maggio.library.news

/** The place of an item in the section front: its row and its column in that row. */
data class NewsListIndex(val row: Int, val item: Int)
