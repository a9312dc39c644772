/*
 * A text style is given either as an expression or as a direct style value.
 */
package fi.selbenix.common.appconfig.n3k

public sealed class TextStyle {

  public data class Expression(val expr: ExpressionTreeNode) : TextStyle()

  public data class Value(val value: TextStyleValue) : TextStyle()

  /**
   * Null unless this is an Expression, so callers can test the variant without a when; asValue
   * works the same way for Value.
   */
  public val asExpression: Expression? get() = this as? Expression

  public val asValue: Value? get() = this as? Value
}
