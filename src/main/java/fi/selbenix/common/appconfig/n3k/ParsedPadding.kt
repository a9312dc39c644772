/*
 * Holds a padding as either an expression tree or an amount with a unit.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ParsedPadding {

    data class Expression(val expr: ExpressionTreeNode): ParsedPadding()

    data class Value(val amount: Double, val unit: SizeUnit): ParsedPadding()

    /**
     * The asExpression and asValue casts return null for the other variant.
     */
    val asExpression: Expression?
        get() = this as? Expression

    val asValue: Value?
        get() = this as? Value
}
