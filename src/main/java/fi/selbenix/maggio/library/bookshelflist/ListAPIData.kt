package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

/** The list service's answer to a GET of all lists: each list's items (id to properties) by list id. */
data class ListAPIData(@SerializedName("lists") val lists: Map<String, Map<String, Any?>>?)
