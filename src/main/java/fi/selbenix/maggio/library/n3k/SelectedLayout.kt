/*
 * Result of picking an item layout: no match, an item to ignore, or the chosen ItemLayout.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ItemLayout

internal sealed class SelectedLayout {
    object NotFound : SelectedLayout()
    object Ignore : SelectedLayout()
    data class Layout(val itemLayout: ItemLayout) : SelectedLayout()
}
