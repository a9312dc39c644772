/*
 * Shows a SwipeRefreshLayout spinner while the shared coordinator reports an update in progress
 * and hides it otherwise. It registers itself with the coordinator on construction and updates the
 * indicator at once, so an update already under way shows immediately. Each start or finish
 * callback reads the coordinator's flag again rather than assuming a state.
 */
package fi.selbenix.maggio.library.ui;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.selbenix.maggio.library.standalone.R;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteDataUpdatingIndicatorController implements RemoteDataUpdateCoordinator.RemoteDataUpdateCoordinatorListener {
    /**
     * May be null; the controller still registers with the coordinator but never touches a view.
     */
    private final SwipeRefreshLayout remoteDataLoadingIndicatorView;
    private final RemoteDataUpdateCoordinator remoteDataUpdateCoordinator;

    private void updateIndicator() {
        final var remoteDataLoadingIndicatorView = this.remoteDataLoadingIndicatorView;
        if (remoteDataLoadingIndicatorView == null) {
            return;
        }

        // Visibility and refreshing change together, so the layout is removed from the layout pass
        // while idle rather than just stopped.
        if (remoteDataUpdateCoordinator.isUpdating()) {
            remoteDataLoadingIndicatorView.setVisibility(View.VISIBLE);
            remoteDataLoadingIndicatorView.setRefreshing(true);
        } else {
            remoteDataLoadingIndicatorView.setVisibility(View.GONE);
            remoteDataLoadingIndicatorView.setRefreshing(false);
        }
    }

    public RemoteDataUpdatingIndicatorController(SwipeRefreshLayout view, Context context) {
        super();

        Intrinsics.checkNotNullParameter(context, "context");

        remoteDataLoadingIndicatorView = view;
        remoteDataUpdateCoordinator = RemoteDataUpdateCoordinatorHolder.INSTANCE.getRemoteDataUpdateCoordinator();

        // The same value is used for the start and end offsets, so the spinner appears at one
        // fixed pixel position, and the false argument turns off scaling.
        final var startPosition = context.getResources().getDimensionPixelSize(R.dimen.m_remote_data_loading_indicator_start_position);

        if (remoteDataLoadingIndicatorView != null) {
            remoteDataLoadingIndicatorView.setProgressViewOffset(false, startPosition, startPosition);
        }

        remoteDataUpdateCoordinator.addListener(this);
        updateIndicator();
    }

    @Override
    public void onFinishedUpdatingData() {
        updateIndicator();
    }

    @Override
    public void onStartedUpdatingData() {
        updateIndicator();
    }
}
