/*
 * Holds either a light/dark color pair or a list of reference strings.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ColorVariantsOrReference {
    data class Ref(val reference: List<String>) : ColorVariantsOrReference()
    data class Value(val variants: ColorVariants) : ColorVariantsOrReference()

    /**
     * Null when this is not a Ref.
     */
    val asRef get() = this as? Ref
    val asValue get() = this as? Value
}
