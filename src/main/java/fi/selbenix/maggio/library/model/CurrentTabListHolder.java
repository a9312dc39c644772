/*
 * Holds one process-wide map from string keys to arrays of tab configurations. The map is read and
 * replaced through static accessors on a singleton with no other state.
 */
package fi.selbenix.maggio.library.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;


public final class CurrentTabListHolder {
    public static final CurrentTabListHolder INSTANCE = new CurrentTabListHolder();
    /**
     * Starts empty and keeps insertion order. setTabsConfiguration replaces the whole map instead
     * of merging into it, and the public field can also be assigned directly.
     */
    public static Map<String, TabConfiguration[]> tabsConfiguration = new LinkedHashMap<>();

    private CurrentTabListHolder() {
    }

    public static /* synthetic */ void getTabsConfiguration$annotations() {
    }

    public static final Map<String, TabConfiguration[]> getTabsConfiguration() {
        return tabsConfiguration;
    }

    public static final void setTabsConfiguration(Map<String, TabConfiguration[]> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        tabsConfiguration = map;
    }
}
