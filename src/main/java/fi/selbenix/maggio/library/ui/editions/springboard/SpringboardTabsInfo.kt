/*
 * Wraps the tab list so it can be stored as one Serializable argument.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import fi.selbenix.maggio.library.ui.SpringboardTab
import java.io.Serializable

data class SpringboardTabsInfo(val productTags: List<SpringboardTab>) : Serializable
