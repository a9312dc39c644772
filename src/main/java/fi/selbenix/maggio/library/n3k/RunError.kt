/*
 * Exceptions for failures while running a function: a wrong number of arguments, an argument or
 * return value of the wrong type, or an expression with no required value.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

sealed class RunError : Exception() {
    data class MissingRequiredValue(val expression: ExpressionTreeNode) : RunError()
    /**
     * Holds the failing argument's position, the value received and the name of the expected type.
     */
    data class ParameterConversionFailure(val index: Int, val value: Any?, val expectedType: String) : RunError()
    data class ReturnValueConversionFailure(val value: Any?, val expectedType: String) : RunError()
    data class BadNumberOfArguments(val expected: Int, val actual: Int) : RunError()
}
