/*
 * Shows the titles from a TabTitleProvider as a RecyclerView list and reports the tapped position
 * to a callback. The item count and titles are read from the provider on each call, so the list
 * follows the provider once the adapter is notified. Each row is inflated from one layout and
 * holds its title TextView.
 */
package fi.selbenix.maggio.library.ui.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private final Function1<Integer, Unit> onClickListener;
    private final TabTitleProvider tabTitleProvider;

    public static final class TabEntryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleLabel;

        public TabEntryViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // If the row layout lacks the title label, the not-null check below throws while the
            // holder is being built.
            View titleLabelView = view.findViewById(R.id.m_tab_entry_title_label);
            Intrinsics.checkNotNullExpressionValue(titleLabelView, "findViewById(...)");
            this.titleLabel = (TextView) titleLabelView;
        }

        public final TextView getTitleLabel() {
            return this.titleLabel;
        }
    }

    public TabListAdapter(TabTitleProvider tabTitleProvider, LayoutInflater layoutInflater, Function1<Integer, Unit> onClickListener) {
        Intrinsics.checkNotNullParameter(tabTitleProvider, "tabTitleProvider");
        Intrinsics.checkNotNullParameter(layoutInflater, "layoutInflater");
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        this.tabTitleProvider = tabTitleProvider;
        this.layoutInflater = layoutInflater;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return this.tabTitleProvider.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so a row's id changes when tabs are inserted or
        // removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Only TabEntryViewHolder rows get a title, yet every holder gets the click handler.
        if (holder instanceof TabEntryViewHolder) {
            ((TabEntryViewHolder) holder).getTitleLabel().setText(this.tabTitleProvider.getTitle(position));
        }
        // The lambda captures the position from this bind. For example, it passes 3 for the fourth
        // row until that row is bound again.
        holder.itemView.setOnClickListener(view -> this.onClickListener.invoke(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = this.layoutInflater.inflate(R.layout.m_tab_entry, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new TabEntryViewHolder(view);
    }
}
