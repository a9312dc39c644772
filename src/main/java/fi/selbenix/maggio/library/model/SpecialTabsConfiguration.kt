/*
 * Bundles one SpecialTabConfig each for bookmarks, downloads and settings, plus three fixed
 * underscore-wrapped string keys.
 */
package fi.selbenix.maggio.library.model

class SpecialTabsConfiguration(val bookmarks: SpecialTabConfig, val downloads: SpecialTabConfig, val settings: SpecialTabConfig) {
    companion object {
        const val BOOKMARKS = "_bookmarks_"
        const val DOWNLOADS = "_downloads_"
        const val SETTINGS = "_settings_"
    }
}
