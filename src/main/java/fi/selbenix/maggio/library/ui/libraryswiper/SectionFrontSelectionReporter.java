/*
 * Tracks which section-front feed URL is on screen and reports appear and disappear events to the
 * visibility tracker obtained from Provider.INSTANCE. Each setter stores its value and calls
 * update. update works out the visible URL from the swiper's visibility, the selected index and
 * those tab configurations whose identifier is in tabs. Every path through update first reports
 * the previous URL as gone, so at most one URL is reported visible at a time.
 */
package fi.selbenix.maggio.library.ui.libraryswiper;

import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class SectionFrontSelectionReporter {
    /**
     * Holds the last URL reported as appeared, or null when none is showing. Only update sets it,
     * and disappearCurrentTab clears it.
     */
    private String currentlyVisibleUrl;
    private int selectedTab;
    private boolean swiperIsVisible;
    private final List<String> tabs;
    /**
     * Starts empty, so any update before setTabConfigurations finds nothing to show.
     */
    private TabConfiguration[] tabConfigurations = new TabConfiguration[0];

    public SectionFrontSelectionReporter(List<String> tabs) {
        Intrinsics.checkNotNullParameter(tabs, "tabs");
        this.tabs = tabs;
    }

    private final void disappearCurrentTab() {
        String visibleUrl = this.currentlyVisibleUrl;
        if (visibleUrl != null) {
            Provider.INSTANCE.getSectionFrontVisibilityTracker().sectionFrontDidDisappear(visibleUrl);
        }
        this.currentlyVisibleUrl = null;
    }

    public final int getSelectedTab() {
        return this.selectedTab;
    }

    public final boolean getSwiperIsVisible() {
        return this.swiperIsVisible;
    }

    public final TabConfiguration[] getTabConfigurations() {
        return this.tabConfigurations;
    }

    public final List<String> getTabs() {
        return this.tabs;
    }

    public final void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        update();
    }

    public final void setSwiperIsVisible(boolean swiperIsVisible) {
        this.swiperIsVisible = swiperIsVisible;
        update();
    }

    public final void setTabConfigurations(TabConfiguration[] tabConfigs) {
        Intrinsics.checkNotNullParameter(tabConfigs, "configs");
        this.tabConfigurations = tabConfigs;
        update();
    }

    public final void update() {
        if (!this.swiperIsVisible) {
            disappearCurrentTab();
            return;
        }
        TabConfiguration[] tabConfigurations = this.tabConfigurations;
        ArrayList visibleConfigurations = new ArrayList();
        for (TabConfiguration tabConfiguration : tabConfigurations) {
            if (this.tabs.contains(tabConfiguration.getIdentifier())) {
                visibleConfigurations.add(tabConfiguration);
            }
        }
        // selectedTab indexes the filtered list, not tabConfigurations. For example, with five
        // configurations of which two match tabs, selectedTab 2 is out of range and nothing is
        // shown.
        if (visibleConfigurations.size() <= this.selectedTab) {
            disappearCurrentTab();
            return;
        }
        NewsFeedClientConfiguration newsFeedConfig = ((TabConfiguration) visibleConfigurations.get(this.selectedTab)).newsFeedConfig;
        String url = newsFeedConfig != null ? newsFeedConfig.getUrl() : null;
        // Runs even when the same URL stays selected, so a repeated update reports a disappear
        // followed by a fresh appear for that URL.
        disappearCurrentTab();
        if (url == null) {
            return;
        }
        Provider.INSTANCE.getSectionFrontVisibilityTracker().sectionFrontDidAppear(url);
        this.currentlyVisibleUrl = url;
    }
}
