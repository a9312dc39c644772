/*
 * Maps the spec GradientKind to a display gradient type; LINEAR becomes AXIAL, the only display
 * type.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.GradientKind

public enum class DisplayGradientType {
  AXIAL,
  ;

  public companion object {
    public fun fromGradientKind(kind: GradientKind): DisplayGradientType {
      return when (kind) {
        GradientKind.LINEAR -> AXIAL
      }
    }
  }
}
