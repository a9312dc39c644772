/*
 * Picks the top bar title mode from the navigation source. Menu, push and universal link sources
 * get Back, while article and section sources show their label, upper-cased when the matching
 * config entry asks for it.
 */
@file:JvmName("NavigationSourceKt")

package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.ui.config.CaseMode
import fi.selbenix.maggio.library.ui.config.TitleConfig

internal fun titleModeFromNavigationSource(
    navigationSource: NavigationSource,
    config: TitleConfig?,
): TopBarTitleMode =
    when (navigationSource) {
        is NavigationSource.SectionMenu -> TopBarTitleMode.Back
        is NavigationSource.PushNotification -> TopBarTitleMode.Back
        is NavigationSource.UniversalLink -> TopBarTitleMode.Back
        is NavigationSource.Article -> {
            val title = navigationSource.title
            if (title != null) {
                // Only CaseMode.UPPER upper-cases the title. A null config, a null article entry
                // or any other mode keeps the title exactly as given.
                val case = config?.article?.case?.takeIf { it == CaseMode.UPPER }
                val transformedTitle = if (case != null) {
                    title.uppercase()
                } else {
                    title
                }
                TopBarTitleMode.Title(transformedTitle)
            } else {
                TopBarTitleMode.Back
            }
        }
        is NavigationSource.SectionFront -> {
            val name = navigationSource.name
            if (name != null && name != "search" && !name.startsWith("http")) {
                val case = config?.section?.case?.takeIf { it == CaseMode.UPPER }
                val transformedName = if (case != null) {
                    name.uppercase()
                } else {
                    name
                }
                TopBarTitleMode.Title(transformedName)
            } else {
                TopBarTitleMode.Back
            }
        }
    }
