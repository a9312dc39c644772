package fi.selbenix.common.appconfig.n3k

/**
 * Value + conditional
 */
data class ConditionalBindings(val conditional: ExpressionTreeNode, val content: List<Map<String, ExpressionTreeNode>>)
