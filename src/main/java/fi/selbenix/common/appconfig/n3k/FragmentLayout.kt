/*
 * Pairs a name string with a styling content node; both are required.
 */
package fi.selbenix.common.appconfig.n3k

data class FragmentLayout(
    val name: String,
    val content: StylingContentNode
)
