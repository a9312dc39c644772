/*
 * Turns news feed provider callbacks into view models for a listener and tracks whether the view
 * shows loading, failure or content. The constructor registers with the provider, passes on the
 * update mode, and at once posts a loaded model if the provider already has a feed, or a loading
 * model if it does not. Later callbacks map a non-null feed to content and a null feed to failure.
 * Once content has been posted, only further content updates reach the listener. The listener is
 * held weakly, and onDestroy unregisters from the provider.
 */
package fi.selbenix.maggio.library.news.newslist;

import kotlin.NoWhenBranchMatchedException;

import fi.selbenix.maggio.library.news.NewsFeed;
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl;

import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntries;

import java.lang.ref.WeakReference;

public final class ViewModelUpdater implements NewsFeedProviderImpl.NewsFeedUpdateListener {
    /**
     * Weak, so this updater does not keep the listener alive; once it is collected, updates are
     * computed but dropped.
     */
    private final WeakReference<Listener> listener;
    private final NewsFeedProviderImpl newsFeedProvider;
    /**
     * The last state posted, which drives the guard in postViewModelUpdate; it starts as initial
     * loading.
     */
    private ViewState viewState;

    public interface Listener {
        void onViewModelUpdate(ViewModel viewModel);
    }

    public ViewModelUpdater(NewsFeedProviderImpl newsFeedProvider, Listener listener, boolean onlyIfNoContent) {
        Intrinsics.checkNotNullParameter(newsFeedProvider, "newsFeedProvider");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.newsFeedProvider = newsFeedProvider;
        this.listener = new WeakReference<>(listener);
        this.viewState = ViewState.VIEW_STATE_INITIAL_LOADING;
        newsFeedProvider.addListener(this);
        newsFeedProvider.updateOnlyIfNoContent(onlyIfNoContent);
        postInitialViewModel();
    }

    public enum ViewState {
        VIEW_STATE_INITIAL_LOADING,
        VIEW_STATE_LOADING_FAILED,
        VIEW_STATE_CONTENT_LOADED;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    private final void postInitialViewModel() {
        NewsFeed newsFeed = newsFeedProvider.getFeed();
        if (newsFeed != null) {
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, newsFeed);
        } else {
            postViewModelUpdate(ViewState.VIEW_STATE_INITIAL_LOADING, null);
        }
    }

    private final void postViewModelUpdate(ViewState viewState, NewsFeed newsFeed) {
        // Once content has been shown, don't fall back to a loading or failure state.
        if (this.viewState == ViewState.VIEW_STATE_CONTENT_LOADED && viewState != ViewState.VIEW_STATE_CONTENT_LOADED) {
            return;
        }
        ViewModel viewModel;
        switch (viewState) {
            case VIEW_STATE_INITIAL_LOADING:
                viewModel = ViewModel.Companion.newLoadingViewModel();
                break;
            case VIEW_STATE_LOADING_FAILED:
                viewModel = ViewModel.Companion.newLoadingFailedViewModel();
                break;
            case VIEW_STATE_CONTENT_LOADED:
                viewModel = ViewModel.Companion.newLoadedViewModel(newsFeed);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Recorded even when the listener is gone, so the content guard still applies to later
        // updates.
        this.viewState = viewState;
        Listener listener = this.listener.get();
        if (listener != null) {
            listener.onViewModelUpdate(viewModel);
        }
    }

    public final void onDestroy() {
        // Without this call the provider keeps this updater as a listener and keeps delivering
        // feed updates to it.
        newsFeedProvider.removeListener(this);
    }

    @Override
    public void onNewsFeedUpdated(String url, NewsFeed newsFeed) {
        Intrinsics.checkNotNullParameter(url, "url");
        // For example, after content has been shown, a null feed maps to LOADING_FAILED,
        // postViewModelUpdate drops it, and the listener keeps the earlier content.
        if (newsFeed != null) {
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, newsFeed);
        } else {
            postViewModelUpdate(ViewState.VIEW_STATE_LOADING_FAILED, null);
        }
    }
}
