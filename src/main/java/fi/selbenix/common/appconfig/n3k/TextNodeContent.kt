/*
 * A text node's content takes exactly one of three forms: a single expression, a join, or a list
 * of nested text nodes.
 */
package fi.selbenix.common.appconfig.n3k

public sealed class TextNodeContent {

    public data class Source(val source: ExpressionTreeNode) : TextNodeContent()

    public data class Join(val join: TextNodeJoin) : TextNodeContent()

    public data class Concatenate(val concatenate: List<TextNode>) : TextNodeContent()
}
