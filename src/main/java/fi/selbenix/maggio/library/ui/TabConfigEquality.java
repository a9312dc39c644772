package fi.selbenix.maggio.library.ui;

import fi.selbenix.maggio.library.model.TabConfiguration;

/**
 * A library page that keeps its place in the pager while the tab configuration at its position
 * still matches it (LibraryPageAdapter.getItemPosition).
 */
public interface TabConfigEquality {
    boolean matches(TabConfiguration tabConfiguration);

    int getPosition();
}
