/*
 * Holds the three parts of a join content: the nested text nodes, a separator expression and a
 * source expression.
 */
package fi.selbenix.common.appconfig.n3k

public data class TextNodeJoin(
    val each: List<TextNode>,
    val separator: ExpressionTreeNode,
    val source: ExpressionTreeNode,
)
