/*
 * Pairs a condition expression with the layout content it covers.
 */
package fi.selbenix.common.appconfig.n3k

data class ScreenLayout(
    val conditional: ExpressionTreeNode,
    val content: ScreenLayoutContentNode,
)
