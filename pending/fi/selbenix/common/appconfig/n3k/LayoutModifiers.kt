package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

internal data class LayoutModifiers(
    val forceUniformHeight: List<UniformHeightGroup> = emptyList(),
    val forceUniformHeightInCarousel: Boolean = false,
    val removeAdjacentPlaceholderImages: AdjacentPlaceholderImageRemoval?,
    val reorderSmallGroupItems: SmallGroupItemReordering?,
) {
    internal data class SmallGroupItemReordering(
        val rules: List<ConditionalRule>,
    ) {
        /**
         * Pairs a condition expression with the reordering it selects.
         */
        internal data class ConditionalRule(
            val condition: ExpressionTreeNode,
            val rule: Rule,
        )

        internal enum class Rule {
            /**
             * Gson reads the JSON string "flowTwoColumns" into this constant, so the annotation,
             * not the constant name, must match the config.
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
