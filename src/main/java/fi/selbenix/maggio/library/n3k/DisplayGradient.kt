/*
 * Describes a gradient by start and end points, a type, and lists of stop colors and locations.
 */
package fi.selbenix.maggio.library.n3k

public data class DisplayGradient(
  val startPoint: LayoutPoint,
  val endPoint: LayoutPoint,
  val type: DisplayGradientType,
  val colors: List<DisplayColorVariants>,
  val locations: List<Double>,
)
