/*
 * Grid layout manager whose column count follows the available width: before each layout pass it
 * divides the width by a target cell width from resources and clamps the result to 2 through 5
 * columns.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

public final class EditionsGridLayoutManager extends GridLayoutManager {
    private final int targetWidth;

    public EditionsGridLayoutManager(@NonNull Context context) {
        super(context, 1);
        targetWidth = context.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width);
    }

    private void updateSpanCount() {
        // Example with a target width of 300: a width of 1000 gives floor(3.33) = 3, a width of
        // 400 gives 1, raised to 2, and a width of 2000 gives 6, capped at 5.
        int columns = Math.min(Math.max(2, (int) Math.floor((float) getWidth() / targetWidth)), 5);
        setSpanCount(columns);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // Runs before the superclass lays out children so they are placed with the new span count.
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
