/*
 * Grid layout manager for the springboard whose column count is recomputed before every layout
 * pass. A device_size string resource selects a fixed column count from SpringboardConfig for the
 * compact, large portrait and large landscape cases. When the string matches none of these, or the
 * config returns null, the count falls back to the width divided by a target cell width, clamped
 * to 2 through 5.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.model.SpringboardConfig;
import fi.selbenix.maggio.library.standalone.R;

public final class SpringboardGridLayoutManager extends GridLayoutManager {
    private final Context context;
    private final SpringboardConfig springboardConfig;
    private final int targetWidth;

    public SpringboardGridLayoutManager(@NonNull Context context, @NonNull SpringboardConfig springboardConfig) {
        super(context, 1);
        this.context = context;
        this.springboardConfig = springboardConfig;
        targetWidth = context.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width);
    }

    private void updateSpanCount() {
        // A switch on a String throws NullPointerException on null, so this resource must resolve
        // to a string.
        String deviceSize = context.getResources().getString(R.string.device_size);

        Integer fixedColumns = null;
        switch (deviceSize) {
            case "compact":
                // The compact case reads the compact-portrait column setting.
                fixedColumns = springboardConfig.getColumnsCompactPortrait();
                break;
            case "large_portrait":
                fixedColumns = springboardConfig.getColumnsLargePortrait();
                break;
            case "large_landscape":
                fixedColumns = springboardConfig.getColumnsLargeLandscape();
                break;
        }

        // A null count, from an unmatched size or an unset config value, falls through to the
        // width-based formula.
        if (fixedColumns != null) {
            // The configured count is used without clamping; GridLayoutManager rejects a span
            // count below 1 with IllegalArgumentException.
            setSpanCount(fixedColumns);
        } else {
            // Example with a target width of 250: a width of 900 gives floor(3.6) = 3 columns, and
            // a width of 300 gives 1, raised to 2.
            int columns = Math.min(Math.max(2, (int) Math.floor((float) getWidth() / targetWidth)), 5);
            setSpanCount(columns);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // The span count is updated before the superclass places the children.
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
