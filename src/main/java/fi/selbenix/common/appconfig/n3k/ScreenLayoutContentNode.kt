/*
 * Optional layout content settings; only rootWidth is a plain number.
 */
package fi.selbenix.common.appconfig.n3k

data class ScreenLayoutContentNode(
    val backgroundColor: ExpressionTreeNode?,
    val columns: ScreenColumns?,
    val rootWidth: Double?,
)
