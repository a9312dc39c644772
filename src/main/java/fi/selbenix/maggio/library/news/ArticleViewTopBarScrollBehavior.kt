/*
 * Parses a stored string into one of two top bar scroll behaviors, each matched by its KEY
 * constant.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log

sealed class ArticleViewTopBarScrollBehavior {
    object AlwaysVisible : ArticleViewTopBarScrollBehavior() {
        const val KEY = "always_visible"
    }

    object ShrinkAndHideControlsOnScroll : ArticleViewTopBarScrollBehavior() {
        const val KEY = "shrink_and_hide_controls_on_scroll"
    }

    companion object {
        fun parse(value: String?): ArticleViewTopBarScrollBehavior {
            return when (value) {
                AlwaysVisible.KEY -> AlwaysVisible
                ShrinkAndHideControlsOnScroll.KEY -> ShrinkAndHideControlsOnScroll
                // Null quietly falls back to AlwaysVisible, whereas an unrecognised value also
                // logs a warning before the same fallback.
                null -> AlwaysVisible
                else -> {
                    Log.warn("Unknown ArticleViewTopBarScrollBehavior value: $value")
                    AlwaysVisible
                }
            }
        }
    }
}
