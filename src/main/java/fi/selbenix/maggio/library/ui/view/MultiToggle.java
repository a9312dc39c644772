/*
 * Horizontal row of equally weighted, borderless text buttons that works as a single-choice
 * selector and draws a thin bar under the selected button's title. setToggleButtons builds the
 * buttons. A click, or setSelected going through onClick, updates the selected index, notifies the
 * listener only on a real change and asks for a redraw. onDraw reads that index and the chosen
 * button's position to place the bar.
 */
package fi.selbenix.maggio.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.standalone.R;

import java.util.ArrayList;
import java.util.List;

public class MultiToggle extends LinearLayout implements View.OnClickListener {
    public interface SelectionListener {
        void onSelectionChanged(int index);
    }

    private static final int SELECTED_INDICATOR_DEFAULT_COLOR = 0xFF595959;

    /**
     * These sizes are in dp and are multiplied by the display density where they are used.
     */
    private static final float DIVIDER_PADDING = 14.f;
    private static final float SELECTED_INDICATOR_PADDING = 18.f;
    private static final float SELECTED_INDICATOR_HEIGHT = 1.f;

    private static final float TITLES_TEXT_SIZE = 16.f;

    private static final int TITLES_TEXT_COLOR = 0xFF595959;

    /**
     * Index into mButtons; it starts at 0 and is kept as is when setToggleButtons replaces the
     * buttons.
     */
    private int mSelected = 0;
    private final List<Button> mButtons = new ArrayList<>();

    private final Paint mSelectedIndicatorPaint = new Paint();

    private SelectionListener mSelectionListener;

    public MultiToggle (Context context, AttributeSet set) {
        super(context, set);

        mSelectedIndicatorPaint.setColor(SELECTED_INDICATOR_DEFAULT_COLOR);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // A non-null divider drawable also makes LinearLayout clear its will-not-draw flag, which
        // is what lets onDraw below run for this ViewGroup.
        setDividerDrawable(ContextCompat.getDrawable(
                getContext(), R.drawable.m_multi_toggle_separator
        ));
        setDividerPadding(Math.round(getResources().getDisplayMetrics().density * DIVIDER_PADDING));
    }

    @Override
    public void onClick(View v) {
        for (int i=0;i<mButtons.size();i++) {
            Button b = mButtons.get(i);
            if (b==v) {
                // Clicking the button that is already selected changes nothing and makes no
                // listener call, but the view is still invalidated below.
                if (mSelected != i) {
                    mSelected = i;
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionChanged(i);
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // No bar is drawn while there are no buttons, or when mSelected points past a shorter list
        // of new buttons.
        if (mSelected >= mButtons.size()) {
            return;
        }

        Button button = mButtons.get(mSelected);

        mSelectedIndicatorPaint.setTextSize(TITLES_TEXT_SIZE);
        // The title is measured with the indicator paint at size 16 and scaled by density. For
        // example, with density 2 a 50 px measure gives 100, plus 2 × 18 × 2 = 72 of padding, so
        // the bar is 172 px wide; on a 300 px button it starts 64 px from the button's left edge.
        float textWidth = Math.round(mSelectedIndicatorPaint.measureText(
                button.getText().toString()) * getResources().getDisplayMetrics().density);
        float indicatorWidth = SELECTED_INDICATOR_PADDING * getResources().getDisplayMetrics().density * 2 + textWidth;
        float offsetFromLeft = (button.getWidth() - indicatorWidth) / 2.0f;
        float startX =  button.getLeft() + offsetFromLeft;
        float indicatorHeight = getResources().getDisplayMetrics().density * SELECTED_INDICATOR_HEIGHT;

        // The bar sits on the bottom edge of the whole toggle and is one density unit tall (1 dp).
        canvas.drawRect(startX, (getHeight() - indicatorHeight), startX + indicatorWidth, getHeight(), mSelectedIndicatorPaint);
    }

    public void setSelected (int index) {
        if (index >= 0 && index < mButtons.size()) {
            // Going through onClick means an out-of-range index is ignored and the listener fires
            // only when the index actually changes.
            this.onClick(mButtons.get(index));
        }
    }

    public void setSelectedIndicatorColor(@ColorInt int color) {
        mSelectedIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public void setToggleButtons(List<String> titles) {
        // Old buttons are removed before the empty check, so an empty list leaves the toggle with
        // no buttons and then throws.
        if (mButtons.size() > 0) {
            ViewGroup parent = (ViewGroup) mButtons.get(0).getParent();
            for (Button target : mButtons) {parent.removeView(target);}
            mButtons.clear();
        }

        if (titles.size() == 0) {
            throw new IllegalStateException("Title list cannot be empty.");
        }

        for (String title : titles) {
            Button button = new Button(getContext());
            button.setBackgroundColor(0x0);

            button.setTextColor(TITLES_TEXT_COLOR);
            button.setTextSize(TITLES_TEXT_SIZE);
            // Each of n buttons gets weight 1/n, so they share the row equally.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f / titles.size());
            layoutParams.gravity = Gravity.CENTER;
            button.setLayoutParams(layoutParams);
            button.setText(title);
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(this);
            // If screen real estate is not enough, the button size won't
            // shrink beneath a width where its title still fits
            button.setMinimumWidth((int) Helpers.convertDpToPixels(getContext(), 150f));
            addView(button);
            mButtons.add(button);
        }
        invalidate();
    }

    /**
     * Only buttons that already exist are changed, so call this after setToggleButtons; the size
     * is read as sp and replaces the default title size.
     */
    public void setTypeFace (Typeface typeface, float size) {
        for (Button button : mButtons) {
            button.setTypeface(typeface);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
