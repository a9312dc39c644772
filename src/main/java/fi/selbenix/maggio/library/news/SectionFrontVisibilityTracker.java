/*
 * Remembers which section fronts are on screen, keyed by URL: appearing adds a URL, disappearing
 * removes it, and the query checks membership. Because a set is used, repeated appearances of one
 * URL need only one disappearance to clear it.
 */
package fi.selbenix.maggio.library.news;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SectionFrontVisibilityTracker {
    private Set<String> visibleUrls = new LinkedHashSet<>();

    public final boolean isSectionFrontVisible(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return this.visibleUrls.contains(url);
    }

    public final void sectionFrontDidAppear(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.visibleUrls.add(url);
    }

    public final void sectionFrontDidDisappear(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.visibleUrls.remove(url);
    }
}
