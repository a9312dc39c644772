/*
 * Pairs a condition expression with styling content; neither may be null.
 */
package fi.selbenix.common.appconfig.n3k

data class ItemLayout(
    val conditional: ExpressionTreeNode,
    val content: StylingContentNode
)
