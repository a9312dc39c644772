package fi.selbenix.maggio.library.bookshelflist

/** The list service's answer: the items of each list by list id. */
data class ListAPIData(val lists: Map<String, Any?>)
