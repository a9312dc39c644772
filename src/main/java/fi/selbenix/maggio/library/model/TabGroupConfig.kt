/*
 * Describes one tab group read from JSON, with Gson key names set per field; only name and icon
 * are non-null. The group's kind is not stored directly but derived by the type getter from which
 * optional fields are present. hasTabId checks membership in the tabs list.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class TabGroupConfig(@SerializedName("name")
                    val name: String,
                    @SerializedName("icon")
                    val icon: String,
                    @SerializedName("tabs")
                    val tabs: ArrayList<String>? = null,
                    @SerializedName("search_base_url")
                    val searchBaseUrl: String? = null,
                    @SerializedName("feed_selection_no_feeds_html_asset")
                    val feedSelectionNoFeedsHTMLAsset: String? = null,
                    @SerializedName("feed_selection_editor_html_asset")
                    val feedSelectionEditorHTMLAsset: String? = null,
                    @SerializedName("feed_merge_function_asset")
                    val feedMergeFunctionAsset: String? = null,
                    @SerializedName("feed_merge_function_feed_identifier")
                    val feedMergeFunctionFeedIdentifier: String? = null,
                    @SerializedName("search_feed_identifier")
                    val searchFeedId: String? = null,
                    @SerializedName("type")
                    private val _type: String? = null,
                    @SerializedName("books_tabs")
                    val booksTabs: List<String>? = null) {

    /**
     * Of these values, only BOOKS is read from the raw type string; EDITABLE_FEED and SEARCH come
     * from field presence.
     */
    enum class Type {
        GROUP,
        EDITABLE_FEED,
        SEARCH,
        BOOKS
    }

    /**
     * Checks run in a fixed priority order: an editor asset wins over a search URL, which wins
     * over the raw type. Example: a group with searchBaseUrl set and type "books" reports SEARCH,
     * not BOOKS; with none of the three it falls back to GROUP.
     */
    val type: Type
        get() {
            if (feedSelectionEditorHTMLAsset != null) {
                return Type.EDITABLE_FEED
            }

            if (searchBaseUrl != null) {
                return Type.SEARCH
            }

            if (_type == "books") {
                return Type.BOOKS
            }

            return Type.GROUP
        }

    /**
     * A null tabs list counts as empty, so any id gives false instead of throwing.
     */
    fun hasTabId(tabId: String) : Boolean {
        return tabs?.contains(tabId) ?: false
    }
}
