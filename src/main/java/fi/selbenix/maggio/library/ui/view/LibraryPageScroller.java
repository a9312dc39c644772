/*
 * Scrolls the fragment on the ViewPager's current page back to its top: the adapter supplies the
 * fragment at the current index, and resetScroll is called on it when it implements
 * ScrollableFragment.
 */
package fi.selbenix.maggio.library.ui.view;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fi.selbenix.maggio.library.ui.LibraryPageAdapter;
import fi.selbenix.maggio.library.ui.ScrollableFragment;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryPageScroller {
    private final ViewPager viewPager;

    private final LibraryPageAdapter libraryPageAdapter;

    public LibraryPageScroller(ViewPager viewPager, LibraryPageAdapter libraryPageAdapter) {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        Intrinsics.checkNotNullParameter(libraryPageAdapter, "libraryPageAdapter");
        this.viewPager = viewPager;
        this.libraryPageAdapter = libraryPageAdapter;
    }

    public final void scrollCurrentPageToTop() {
        Fragment fragment = libraryPageAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (fragment == null) {
            return;
        }
        // A missing fragment, or one that does not implement ScrollableFragment, is left
        // untouched, so the call does nothing for that page.
        if (ScrollableFragment.class.isInstance(fragment)) {
            ((ScrollableFragment)fragment).resetScroll();
        }
    }
}
