/*
 * Maps springboard display settings from snake_case JSON keys through Gson's SerializedName. Raw
 * strings such as the issue title are turned into an enum by a computed getter.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.ui.config.SpringboardEditorialProductsConfig
import java.io.Serializable

/**
 * The column counts are nullable Ints, so a key missing from the JSON stays null rather than
 * becoming zero.
 */
data class SpringboardConfig(@SerializedName("product_tags")
                       val productTags: List<String>,
                             @SerializedName("issue_title")
                       private val _issueTitle: String?,
                             @SerializedName("columns_large_portrait")
                       val columnsLargePortrait: Int?,
                             @SerializedName("columns_large_landscape")
                       val columnsLargeLandscape: Int?,
                             @SerializedName("columns_compact_portrait")
                       val columnsCompactPortrait: Int?,
                             @SerializedName("grouping")
                       private val _grouping: String?,
                             @SerializedName("editorial_products_config")
                      val editorialProductsConfig: SpringboardEditorialProductsConfig?) : Serializable {

    enum class IssueTitle {
        PRODUCT,
        TITLE,
        NONE
    }

    /**
     * Recomputed on every read from the raw string; matching is exact and case-sensitive, so
     * "Product", an unknown word or null all give NONE.
     */
    val issueTitle: IssueTitle
        get () = when (_issueTitle) {
            "product" -> IssueTitle.PRODUCT
            "title" -> IssueTitle.TITLE
            else -> IssueTitle.NONE
        }
}
