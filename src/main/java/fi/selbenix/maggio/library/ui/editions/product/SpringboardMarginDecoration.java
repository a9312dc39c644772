/*
 * Sets item spacing for the springboard grid, a ConcatAdapter mixing editorial headers, product
 * cells and edition cells. The global view type picks an EditionsSpringboardFragmentViewType by
 * ordinal, while column and row come from the item's index inside its owning sub-adapter. It uses
 * the springboard spacing resource rather than the editions one. Lists without a ConcatAdapter get
 * no offsets.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.springboard.EditionsSpringboardFragmentViewType;

public final class SpringboardMarginDecoration extends RecyclerView.ItemDecoration {
    private final GridLayoutManager layoutManager;

    public SpringboardMarginDecoration(@NonNull GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> parentAdapter = parent.getAdapter();
        ConcatAdapter concatAdapter = parentAdapter instanceof ConcatAdapter ? (ConcatAdapter) parentAdapter : null;

        if (concatAdapter == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }

        // Sub-adapters must report view types equal to the enum ordinals, since the type is read
        // from the whole ConcatAdapter.
        int viewType = adapter.getItemViewType(position);
        int relativeAdapterPosition = -1;

        // Each sub-adapter that does not own the holder returns NO_POSITION; the first owning one
        // gives the item's local index and ends the loop.
        for (RecyclerView.Adapter<? extends RecyclerView.ViewHolder> subAdapter : concatAdapter.getAdapters()) {
            relativeAdapterPosition = concatAdapter.findRelativeAdapterPositionIn(subAdapter, childViewHolder, position);

            if (relativeAdapterPosition != RecyclerView.NO_POSITION) {
                break;
            }
        }

        int edgePadding = view.getResources().getDimensionPixelSize(R.dimen.m_springboard_grid_view_spacing);
        // A view type beyond the enum's ordinals throws ArrayIndexOutOfBoundsException.
        EditionsSpringboardFragmentViewType type = EditionsSpringboardFragmentViewType.values()[viewType];
        switch (type) {
            case EDITORIAL_HEADER: {
                int halfPadding = edgePadding / 2;
                // Full side spacing with half above and below keeps a header one full spacing away
                // from adjacent rows.
                outRect.set(edgePadding, halfPadding, edgePadding, halfPadding);
                break;
            }

            case PRODUCT: {
                int columns = layoutManager.getSpanCount();

                // Calculate horizontal space for each cell separately.
                int cell = relativeAdapterPosition % columns;
                int row = relativeAdapterPosition / columns;
                // With spacing 16 and 4 columns, relative index 5 gives cell 1 and row 1: left 16
                // - 4 = 12, right 8, top 8. Neighbouring cells' right and left always sum to 16.
                outRect.left = edgePadding - cell * edgePadding / columns;
                outRect.right = (cell + 1) * edgePadding / columns;

                // Only the first product row gets a full top spacing, separating it from whatever
                // sits above; later rows use half so stacked rows meet at one full spacing.
                if (row == 0) {
                    outRect.top = edgePadding;
                } else {
                    outRect.top = edgePadding / 2;
                }
                outRect.bottom = edgePadding / 2;
                break;
            }

            case EDITION: {
                int columns = layoutManager.getSpanCount();

                // Calculate horizontal space for each cell separately.
                int cell = (relativeAdapterPosition - 1) % columns;
                outRect.left = edgePadding - cell * edgePadding / columns;
                outRect.right = (cell + 1) * edgePadding / columns;

                // Half above and below give one full spacing between edition rows.
                outRect.top = edgePadding / 2;
                outRect.bottom = edgePadding / 2;
                break;
            }
        }
    }
}
