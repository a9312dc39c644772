/*
 * Lists the ways the top bar can present its title area: back, hidden, a positioned logo, or text.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.ui.config.AppLogoPosition

sealed class TopBarTitleMode {
  object Back : TopBarTitleMode()
  object Hidden : TopBarTitleMode()
  data class Logo(val logoPosition: AppLogoPosition) : TopBarTitleMode()
  data class Title(val title: String) : TopBarTitleMode()
}
