/*
 * Text alignment read from JSON as "left", "center", "right" or "justified". Each value is
 * translated into three settings for an Android text layout: a Layout.Alignment, a justification
 * mode and a TextSide. JUSTIFIED lays out like LEFT but turns justification on, and reports its
 * side as CENTER.
 */
package fi.selbenix.common.appconfig.n3k;

import android.text.Layout;

import com.google.gson.annotations.SerializedName;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextAlignment {
    @SerializedName("left")
    LEFT,
    @SerializedName("center")
    CENTER,
    @SerializedName("right")
    RIGHT,
    @SerializedName("justified")
    JUSTIFIED;

    private static final EnumEntries $ENTRIES;

    public final Layout.Alignment getLayoutAlignment() {
        Layout.Alignment alignment;
        switch (this) {
            case LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case JUSTIFIED:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                // ALIGN_OPPOSITE and ALIGN_NORMAL are relative to paragraph direction, so RIGHT
                // sits on the right edge and LEFT on the left only for left-to-right text.
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return alignment;
    }

    public final int getJustificationMode() {
        int mode;
        switch (this) {
            case LEFT:
            case RIGHT:
                mode = 0;
                break;
            case JUSTIFIED:
                // This is the only non-zero mode; 0 and 1 equal Android's
                // Layout.JUSTIFICATION_MODE_NONE and JUSTIFICATION_MODE_INTER_WORD.
                mode = 1;
                break;
            case CENTER:
                mode = 0;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return mode;
    }

    public final TextSide getSide() {
        TextSide side;
        switch (this) {
            case LEFT:
                side = TextSide.LEFT;
                break;
            case CENTER:
            case JUSTIFIED:
                // JUSTIFIED is grouped with CENTER here, not with LEFT as in getLayoutAlignment.
                side = TextSide.CENTER;
                break;
            case RIGHT:
                side = TextSide.RIGHT;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return side;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        TextAlignment[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
