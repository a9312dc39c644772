package fi.selbenix.swiper;

import android.content.Context;
import android.view.View;

/**
 * A horizontal pager of pages that a data source makes; a delegate hears which page shows.
 */
public interface Swiper {
    int getCurrentPageIndex();

    int getPageCount();

    void setCurrentPageIndex(int pageIndex, boolean animate);

    void insertPage(int index);

    void removePage(int index);

    void reloadData();

    interface DataSource {
        int getPageCount();

        void setListener(Listener listener);

        View getContentForPage(int pageIndex, Context context);

        void onDidRemovePage(View pageView, int index);

        interface Listener {
            void onDataChanged();
        }
    }

    interface Delegate {
        void onPageDidAppear(int pageIndex);

        void onPageDidDisappear(int pageIndex);

        // ratio: how far the swipe has gone from the first page toward the second, 0 to 1.
        void onPan(float ratio, int pageIndexOne, int pageIndexTwo);
    }
}
