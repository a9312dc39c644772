/*
 * Describes a text element whose content is a source expression, a concatenation of text nodes or
 * a join, plus optional layout expressions and condition-guarded position sets.
 */
package fi.selbenix.common.appconfig.n3k

public data class TextNode(
    val backgroundColor: ExpressionTreeNode?,
    val content: TextNodeContent,
    val firstBaseline: ExpressionTreeNode?,
    val format: String?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val link: ExpressionTreeNode?,
    val maxWidth: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val tapTarget: ExpressionTreeNode?,
    val textStyle: ExpressionTreeNode,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) {
    /**
     * Each is null unless content is that case, and each is read once at construction, which stays
     * valid because content is an immutable val.
     */
    public val source: ExpressionTreeNode? = (this.content as? TextNodeContent.Source)?.source
    public val concatenate: List<TextNode>? = (this.content as? TextNodeContent.Concatenate)?.concatenate
    public val join: TextNodeJoin? = (this.content as? TextNodeContent.Join)?.join

    /**
     * Pairs a condition expression with optional position values.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val firstBaseline: ExpressionTreeNode?,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )
}
