/*
 * Holds one color int for light mode and one for dark mode. color() picks between them by
 * ColorMode. The companion builds instances from a nullable ColorGroup, a single color or spec
 * ColorVariants, and toColorGroup converts back.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Color
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.n3k.ColorVariants

public data class DisplayColorVariants(
  val light: Int,
  val dark: Int,
) {
  /**
   * Returns dark for DARK and light for LIGHT. The when has no else branch, so adding a ColorMode
   * value stops this from compiling until it is handled.
   */
  public fun color(mode: ColorMode): Int {
    return when (mode) {
      ColorMode.DARK -> dark
      ColorMode.LIGHT -> light
    }
  }

  public companion object {
    public val clear: DisplayColorVariants = DisplayColorVariants(
      light = Color.TRANSPARENT,
      dark = Color.TRANSPARENT,
    )

    /**
     * A null group gives null rather than a default, so callers must handle the missing case.
     */
    public fun fromColorGroup(group: ColorGroup?): DisplayColorVariants? {
      if (group == null) {
        return null
      }

      val dark = group.dark
      val light = group.light
      return DisplayColorVariants(
        light = light,
        dark = dark,
      )
    }

    /**
     * Both modes get the same color, so color() returns it for either mode.
     */
    public fun single(color: Int): DisplayColorVariants {
      return DisplayColorVariants(
        light = color,
        dark = color,
      )
    }

    public fun specColors(variants: ColorVariants): DisplayColorVariants {
      return DisplayColorVariants(
        light = variants.light.asColorInt,
        dark = variants.dark.asColorInt,
      )
    }
  }

  public fun toColorGroup(): ColorGroup {
    return ColorGroup(
      dark = this.dark,
      light = this.light,
    )
  }
}
