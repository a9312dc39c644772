/*
 * Styles a BottomNavigationView from theme-aware colors plus optional font and title settings. The
 * secondary constructor replaces absent values with the file-level defaults. configureBottomTabBar
 * resolves each ColorGroup against the bar's context and builds a checked/unchecked tint for icons
 * and labels. It then replaces the background with a drawable that paints a flat fill with a
 * separator line along the top edge, and finally either hides the labels or applies the typeface
 * and font size.
 */
package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView.LABEL_VISIBILITY_UNLABELED
import com.google.android.material.shape.MaterialShapeDrawable
import fi.selbenix.common.Helpers
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfigurationKt.DEFAULT_ACTIVE_COLOR
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfigurationKt.DEFAULT_BACKGROUND_COLOR
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfigurationKt.DEFAULT_INACTIVE_COLOR
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfigurationKt.DEFAULT_SEPARATOR_COLOR

/**
 * fontName stays private and is read only through typeFace.
 */
public class BottomTabBarConfiguration(
    public val backgroundColor: ColorGroup,
    public val activeColor: ColorGroup,
    public val inactiveColor: ColorGroup,
    private val fontName: String?,
    public val fontSize: Float,
    public val separatorBarColor: ColorGroup,
    public val hideTitles: Boolean,
) {
    // Missing values fall back to the defaults
    public constructor(
        backgroundColor: ColorGroup?,
        activeColor: ColorGroup?,
        inactiveColor: ColorGroup?,
        fontName: String?,
        fontSize: Float?,
        separatorBarColor: ColorGroup?,
        hideTitles: Boolean?,
    ) : this(
        backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
        activeColor ?: DEFAULT_ACTIVE_COLOR,
        inactiveColor ?: DEFAULT_INACTIVE_COLOR,
        fontName,
        fontSize ?: 11.0f,
        separatorBarColor ?: DEFAULT_SEPARATOR_COLOR,
        hideTitles ?: false,
    )

    public companion object {
        // Gives the same values as the secondary constructor receives when every argument is null.
        public fun defaultConfig(): BottomTabBarConfiguration = BottomTabBarConfiguration(
            DEFAULT_BACKGROUND_COLOR,
            DEFAULT_ACTIVE_COLOR,
            DEFAULT_INACTIVE_COLOR,
            null,
            11.0f,
            DEFAULT_SEPARATOR_COLOR,
            false,
        )
    }

    /**
     * Falls back to DEFAULT_BOLD at whichever step is missing: no font name, no loaded asset pack,
     * or no font file in the pack for that name. It is recomputed on each read.
     */
    private val typeFace: Typeface
        get() {
            val fontName = this.fontName ?: return Typeface.DEFAULT_BOLD
            val assetPack = AssetPackHolder.assetPack ?: return Typeface.DEFAULT_BOLD
            val path = assetPack.fontFile(fontName) ?: return Typeface.DEFAULT_BOLD

            return Typeface.createFromFile(path)
        }

    public fun configureBottomTabBar(tabBar: BottomNavigationView) {
        // ColorStateList uses the first state set that matches, so a checked item takes
        // activeColor and every other item matches the negated state and takes inactiveColor.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked),
        )
        val colors = intArrayOf(
            activeColor.colorForCurrentTheme(tabBar.context),
            inactiveColor.colorForCurrentTheme(tabBar.context),
        )
        val tint = ColorStateList(states, colors)

        tabBar.itemIconTintList = tint
        tabBar.itemTextColor = tint

        // The paint colors are resolved once, when this drawable is created. A later theme change
        // shows up only after configureBottomTabBar runs again.
        tabBar.background = object : MaterialShapeDrawable() {
            private val backgroundPaint = Paint().apply {
                color = backgroundColor.colorForCurrentTheme(tabBar.context)
            }

            private val separatorHeight = 1.0f
            private val separatorPaint = Paint().apply {
                color = separatorBarColor.colorForCurrentTheme(tabBar.context)
            }

            override fun draw(canvas: Canvas) {
                // The fill covers the whole bounds, and the separator is drawn afterwards so it
                // lies over the fill at the top edge.
                canvas.drawRect(bounds, backgroundPaint)

                // The separator height is given in dp and passed through Helpers.convertDpToPixels
                // on each draw.
                val separatorRect = Rect(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.top + Helpers.convertDpToPixels(tabBar.context, separatorHeight).toInt(),
                )

                canvas.drawRect(separatorRect, separatorPaint)
            }
        }

        // When titles are hidden, fontName and fontSize are not used.
        if (hideTitles) {
            tabBar.labelVisibilityMode = LABEL_VISIBILITY_UNLABELED
        } else {
            BottomTabBarConfigurationKt.setTabBarFont(tabBar, typeFace, fontSize)
        }
    }
}
