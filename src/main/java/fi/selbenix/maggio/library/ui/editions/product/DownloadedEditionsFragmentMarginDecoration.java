/*
 * Sets the spacing around items of a grid list that starts with a header row followed by edition
 * cells. The adapter's view type picks a DownloadedEditionsFragmentViewType by ordinal; the header
 * gets full spacing on three sides and half below, while edition cells share the spacing across
 * columns so outer edges get the full amount and each gap between neighbours adds up to it.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsFragmentViewType;

public final class DownloadedEditionsFragmentMarginDecoration extends RecyclerView.ItemDecoration {
    private final GridLayoutManager layoutManager;

    public DownloadedEditionsFragmentMarginDecoration(@NonNull GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int viewType = adapter.getItemViewType(parent.getChildAdapterPosition(view));
        int edgePadding = view.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_view_spacing);
        // The view type must be a valid ordinal, 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        DownloadedEditionsFragmentViewType type = DownloadedEditionsFragmentViewType.values()[viewType];
        switch (type) {
            case HEADER: {
                outRect.set(edgePadding, edgePadding, edgePadding, edgePadding / 2);
                break;
            }
            case EDITION: {
                int columns = layoutManager.getSpanCount();

                // Calculate horizontal space for each cell separately.
                int cell = (position - 1) % columns;
                // Subtracting one treats position 0 as the single header, so position 1 is column
                // 0. With spacing 24 and 3 columns: cell 0 gets left 24, right 8; cell 1 left 16,
                // right 16; cell 2 left 8, right 24, so every inner gap is 8+16 = 24.
                outRect.left = edgePadding - cell * edgePadding / columns;
                outRect.right = (cell + 1) * edgePadding / columns;

                // Half above and half below make two stacked rows meet with one full spacing
                // between them.
                outRect.top = edgePadding / 2;
                outRect.bottom = edgePadding / 2;
                break;
            }
        }
    }
}
