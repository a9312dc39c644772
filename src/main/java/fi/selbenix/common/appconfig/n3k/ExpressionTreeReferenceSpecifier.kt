/*
 * Specifiers form a linked chain after a reference name. Each step picks a member by name, indexes
 * by an expression subtree, or calls with parameter subtrees, then links to the next step or to
 * null.
 */
package fi.selbenix.common.appconfig.n3k

import java.util.ArrayList

sealed class ExpressionTreeReferenceSpecifier {
    data class Name(
        val name: String,
        val specifier: ExpressionTreeReferenceSpecifier?,
        val optional: Boolean = false
    ) : ExpressionTreeReferenceSpecifier()

    data class Index(
        val value: ExpressionTreeNode,
        val specifier: ExpressionTreeReferenceSpecifier?,
        val optional: Boolean = false
    ) : ExpressionTreeReferenceSpecifier()

    // Used for functions
    data class Call(
        val parameters: ArrayList<ExpressionTreeNode>,
        val specifier: ExpressionTreeReferenceSpecifier?,
        val optional: Boolean = false
    ) : ExpressionTreeReferenceSpecifier()

    val asName: Name?
        get() = this as? Name
    val asIndex: Index?
        get() = this as? Index
    val asCall: Call?
        get() = this as? Call

    /**
     * Reads the optional flag of whichever variant this is; the when needs no else branch because
     * the sealed class has only these three subclasses.
     */
    val isOptional: Boolean
        get() = when (this) {
            is Name -> optional
            is Index -> optional
            is Call -> optional
        }
}
