package fi.selbenix.common.appconfig.n3k

/**
 * Container for Light + Dark colors.
 */
data class ColorVariants(val light: Color, val dark: Color) {
    companion object {
        /**
         * Uses the same color for both light and dark appearance.
         */
        fun single(color: Color) = ColorVariants(light = color, dark = color)
    }
}
