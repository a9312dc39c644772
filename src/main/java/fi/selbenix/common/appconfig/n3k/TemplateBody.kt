/*
 * Template body holding either an expression tree or a text style template.
 */
package fi.selbenix.common.appconfig.n3k

public sealed class TemplateBody {
    public data class Expression(val expr: ExpressionTreeNode) : TemplateBody()
    public data class TextStyle(val textStyleTemplate: TextStyleTemplate) : TemplateBody()

    /**
     * Null when the body is a TextStyle.
     */
    public val asExpression: Expression?
        get() = this as? Expression
    public val asTextStyle: TextStyle?
        get() = this as? TextStyle
}
