/*
 * Bundles two captured objects so they can act as SlidingTabLayout's ViewGroupRunnable or
 * ViewIndexRunnable, passing both, along with each call's own arguments, to a static helper.
 */
package fi.selbenix.maggio.library.ui.tabs;

import android.view.View;
import android.view.ViewGroup;

import fi.selbenix.common.Mutable;

public final class SlidingTabLayoutLambda2 implements SlidingTabLayout.ViewGroupRunnable, SlidingTabLayout.ViewIndexRunnable {
    public final Object first;
    public final Object second;

    public SlidingTabLayoutLambda2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run(View view, int index) {
        // Casts first to TabClickListener and second to View, so an instance built with other
        // types fails here with ClassCastException.
        SlidingTabLayout.TabClickListener.$r8$lambda$2cW7A8T02mgNDx__i5NKbvf8RaY((SlidingTabLayout.TabClickListener) this.first, (View) this.second, view, index);
    }

    @Override
    public final void run(ViewGroup viewGroup) {
        // This overload instead expects first as a ViewIndexRunnable and second as a Mutable.
        SlidingTabLayout.$r8$lambda$ijgKDapgg1oIE91YiAoQ8VmYGQI((SlidingTabLayout.ViewIndexRunnable) this.first, (Mutable) this.second, viewGroup);
    }
}
