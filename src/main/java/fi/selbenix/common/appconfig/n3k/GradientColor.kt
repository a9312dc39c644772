/*
 * Pairs a Double position with a list of colour strings.
 */
package fi.selbenix.common.appconfig.n3k

data class GradientColor(
    val position: Double,
    val color: List<String>
)
