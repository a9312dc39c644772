/*
 * Applies or clears tint colors on view drawables: a compound-drawable tint on a TextView and an
 * image tint on an ImageView. Each takes a color int, and the ImageView also has a variant that
 * takes a color resource id; null removes the tint.
 */
package fi.selbenix.common.extensions;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

public final class ViewsKt {

    public static final void setDrawableTintColorFromInt(final TextView view, final Integer color) {
        // ColorStateList.valueOf uses the one ARGB color for every view state; passing null clears
        // the tint list instead.
        if (color != null) {
            TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(color));
        } else {
            TextViewCompat.setCompoundDrawableTintList(view, null);
        }
    }

    public static final void setTintColorFromInt(final ImageView view, final Integer color) {
        if (color != null) {
            view.setImageTintList(ColorStateList.valueOf(color));
        } else {
            view.setImageTintList(null);
        }
    }

    public static final void setTintColorFromResource(final ImageView view, final Integer colorId) {
        if (colorId != null) {
            // The resource id is first resolved to a color int through the view's own Context, so
            // it must name a color resource.
            view.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), colorId)));
        } else {
            view.setImageTintList(null);
        }
    }
}
