/*
 * Immutable value grouping one text style's settings; size is a required expression node, while
 * the four spacing and height expressions are nullable.
 */
package fi.selbenix.common.appconfig.n3k

data class TextStyleValue(
    val alignment: TextAlignment,
    val color: ColorVariantsOrReference,
    val extraHeight: ExpressionTreeNode?,
    val family: String,
    val letterSpacing: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val size: ExpressionTreeNode,
    val style: FontStyle,
    val weight: Int
)
