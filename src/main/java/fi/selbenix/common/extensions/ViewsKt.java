package fi.selbenix.common.extensions;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

public final class ViewsKt {

    /**
     * A null color clears the compound drawable tint instead of keeping the previous one.
     * TextViewCompat applies it on API levels that lack the platform setter.
     */
    public static final void setDrawableTintColorFromInt(final TextView view, final Integer color) {
        if (color != null) {
            final int value = color;
            final ColorStateList it = ColorStateList.valueOf(value);
            TextViewCompat.setCompoundDrawableTintList(view, it);
        } else {
            TextViewCompat.setCompoundDrawableTintList(view, null);
        }
    }

    /**
     * color is a packed ARGB int, not a resource id; null removes the tint.
     */
    public static final void setTintColorFromInt(final ImageView view, final Integer color) {
        if (color != null) {
            final int value = color;
            final ColorStateList it = ColorStateList.valueOf(value);
            view.setImageTintList(it);
        } else {
            view.setImageTintList(null);
        }
    }

    /**
     * colorId is a color resource id resolved against the view's own context; null removes the
     * tint.
     */
    public static final void setTintColorFromResource(final ImageView view, final Integer colorId) {
        if (colorId != null) {
            final int value = colorId;
            final var context = view.getContext();
            final ColorStateList it = ColorStateList.valueOf(ContextCompat.getColor(context, value));
            view.setImageTintList(it);
        } else {
            view.setImageTintList(null);
        }
    }
}
