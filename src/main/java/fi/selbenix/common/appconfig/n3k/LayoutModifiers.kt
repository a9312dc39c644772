/*
 * Holds optional layout adjustments as immutable data: uniform-height groups, removal of adjacent
 * placeholder images by id, and reordering of small group items guarded by expression-tree
 * conditions.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

data class LayoutModifiers(
    val forceUniformHeight: List<UniformHeightGroup> = emptyList(),
    val forceUniformHeightInCarousel: Boolean = false,
    val removeAdjacentPlaceholderImages: AdjacentPlaceholderImageRemoval?,
    val reorderSmallGroupItems: SmallGroupItemReordering?,
) {
    data class SmallGroupItemReordering(
        val rules: List<ConditionalRule>,
    ) {
        data class ConditionalRule(
            val condition: ExpressionTreeNode,
            val rule: Rule,
        )

        enum class Rule {
            /**
             * Gson reads the JSON value flowTwoColumns into this constant, which is the only
             * reordering rule defined.
             */
            @SerializedName("flowTwoColumns")
            FLOW_TWO_COLUMNS,
        }
    }

    data class UniformHeightGroup(
        val listLayoutStyle: String,
        val requireCollection: Boolean,
    )

    data class AdjacentPlaceholderImageRemoval(
        val id: List<String>,
    )
}
