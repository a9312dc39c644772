/*
 * Defines a sealed exception hierarchy whose subclasses carry the data behind each failure: the
 * offending node, reference or specifier, the operator and its operands, expected and actual type
 * names, or font lookup keys.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReference
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import fi.selbenix.common.appconfig.n3k.FontStyle

sealed class EvaluationError : Exception() {
    /**
     * A single shared instance, since it carries no data.
     */
    object EmptyName : EvaluationError()

    data class BadExpressionType(
        val expression: ExpressionTreeNode,
        val expected: String,
        val actual: String
    ) : EvaluationError()

    data class BadType(
        val expected: String,
        val actual: String
    ) : EvaluationError()

    data class MissingValue(val node: ExpressionTreeNode) : EvaluationError()
    data class InvalidOperation(
        val operator: ExpressionOperator,
        val param1: Any,
        val param2: Any
    ) : EvaluationError()

    data class MissingReferenceValue(val reference: ExpressionTreeReference) : EvaluationError()
    data class MissingSpecifierValue(
        val specifier: ExpressionTreeReferenceSpecifier
    ) : EvaluationError()

    data class FontNotFound(
        val familyName: String,
        val style: FontStyle,
        val weight: Int
    ) : EvaluationError()

    data class IncompleteValue(val type: Any, val field: String) : EvaluationError()
    data class IndexOutOfBounds(val indexable: List<Any>, val index: Int) :
        EvaluationError() {
        /**
         * Overridden so that only the size of indexable is reported instead of every element, e.g.
         * index 5 on a three-element list prints "Index 5 out of bounds on indexable of size 3".
         */
        override fun toString(): String {
            return "Index $index out of bounds on indexable of size ${indexable.size}"
        }
    }
}
