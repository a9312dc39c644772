/*
 * Holds package-level defaults for a tab bar's colors, title hiding and font size, plus a helper
 * that applies one typeface and text size to every TextView under a view tree.
 */
package fi.selbenix.maggio.library.ui.config;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.common.appconfig.ColorGroup;

public final class BottomTabBarConfigurationKt {
    static final ColorGroup DEFAULT_ACTIVE_COLOR = new ColorGroup(-13395457);
    static final ColorGroup DEFAULT_INACTIVE_COLOR = new ColorGroup(-6710887);
    static final ColorGroup DEFAULT_SEPARATOR_COLOR = new ColorGroup(-2102279);
    static final ColorGroup DEFAULT_BACKGROUND_COLOR = ColorGroup.Companion.getDefaultBackground();
    private static final boolean DEFAULT_HIDE_TITLES = false;
    private static final float DEFAULT_FONT_SIZE = 11f;

    /**
     * Walks the tree depth first: each ViewGroup recurses into all its children at any depth, each
     * TextView is restyled, and any other view is left as it is.
     */
    static void setTabBarFont(@NonNull View view, @NonNull Typeface typeface, float textSize) {
        if (view instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) view;
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                setTabBarFont(child, typeface, textSize);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    textSize);
        }
    }
}
