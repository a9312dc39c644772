/*
 * Closed set of layout node kinds, each wrapping one node payload, so a when over LayoutNode can
 * be exhaustive without else.
 */
package fi.selbenix.common.appconfig.n3k

sealed class LayoutNode {
    data class ContainerContent(val node: ContainerContentNode) : LayoutNode()
    data class ForEach(val node: ForEachNode) : LayoutNode()
    data class Fragment(val node: FragmentNode) : LayoutNode()
    data class Image(val node: ImageNode) : LayoutNode()
    data class Rectangle(val node: RectangleNode) : LayoutNode()
    data class StylingContent(val node: StylingContentNode) : LayoutNode()
    data class Text(val node: TextNode) : LayoutNode()
    /**
     * Spacer has no payload, so one shared object instance serves every use.
     */
    object Spacer : LayoutNode()
}
