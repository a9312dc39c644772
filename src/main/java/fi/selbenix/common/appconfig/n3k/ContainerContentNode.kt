package fi.selbenix.common.appconfig.n3k

/**
 * A single container content node.
 */
data class ContainerContentNode(val content: List<LayoutNode>)
