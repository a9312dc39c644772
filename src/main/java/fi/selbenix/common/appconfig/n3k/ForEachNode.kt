/*
 * Holds a required source expression and content node, plus optional layout, alignment, width and
 * includeIf expressions.
 */
package fi.selbenix.common.appconfig.n3k

data class ForEachNode(
    val childLayout: ChildLayout?,
    val content: ContainerContentNode,
    val flowAlignment: FlowAlignment?,
    val includeIf: ExpressionTreeNode?,
    val source: ExpressionTreeNode,
    val width: ExpressionTreeNode?
)
