/*
 * Holds the parsed settings for one image element. Source is the only required expression, and the
 * other nullable expressions cover size, position, colour, fallback and tap target. Mode, crop and
 * sizing are enums that Gson fills from lowercase strings.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.ui.ScaledImageUrlProvider

data class ImageNode(
    val backgroundColor: ExpressionTreeNode?,
    val fallbackImage: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val mode: Mode,
    val imageCrop: Crop,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val sizeParameters: SizeParameters,
    val source: ExpressionTreeNode,
    val tapTarget: ExpressionTreeNode?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?
) {

    /**
     * One alternative position, chosen by its own condition expression; midY, x or y may each be
     * null.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?
    )

    enum class Mode {
        @SerializedName("fit")
        FIT,
        @SerializedName("fill")
        FILL,
        ;

        /**
         * The `when` must cover every mode, so a new constant won't compile until it is mapped
         * here.
         */
        fun getScaledImageMode(): ScaledImageUrlProvider.ScaledImageMode =
            when (this) {
                FIT -> ScaledImageUrlProvider.ScaledImageMode.FIT
                // FILL is the one case whose name differs, mapping to CROP.
                FILL -> ScaledImageUrlProvider.ScaledImageMode.CROP
            }
    }

    enum class Crop {
        @SerializedName("none")
        NONE,
        @SerializedName("circle")
        CIRCLE
    }

    enum class SizeParameters {
        @SerializedName("screen")
        SCREEN,
        @SerializedName("layout")
        LAYOUT,
        @SerializedName("none")
        NONE
    }
}
