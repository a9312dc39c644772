/*
 * A parcelable set of places that a navigation can start from. The two data variants carry an
 * optional label, and the objects carry nothing.
 */
package fi.selbenix.maggio.library.ui

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
sealed class NavigationSource : Parcelable {
    @Parcelize
    data class SectionFront(val name: String?) : NavigationSource()

    @Parcelize
    object SectionMenu : NavigationSource()

    @Parcelize
    data class Article(val title: String?) : NavigationSource()

    @Parcelize
    object PushNotification : NavigationSource()

    @Parcelize
    object UniversalLink : NavigationSource()

    /**
     * Maps each variant to a fixed snake_case key and drops the carried title or name, so two
     * Article values with different titles print the same string.
     */
    open override fun toString(): String = when (this) {
        is SectionFront -> "section_front"
        is SectionMenu -> "section_menu"
        is Article -> "article"
        is PushNotification -> "push_notification"
        is UniversalLink -> "universal_link"
    }
}
