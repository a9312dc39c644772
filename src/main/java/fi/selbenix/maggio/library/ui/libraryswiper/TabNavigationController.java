/*
 * Drives whichever tab navigator the screen supplies: the SlidingTabLayout when there is one,
 * otherwise the MenuTabNavigator, and either may be null. The constructor places the app logo at
 * once. setup then themes the chosen navigator, links it to the ViewPager, and installs titles,
 * the page-change listener and a tap handler that scrolls the current page to the top through
 * LibraryPageScroller. The theme's colors and paddings come from UiConfiguration, with both
 * paddings fixed at 14 in WITH_BUTTONS mode. setViewPager can link a pager again later.
 */
package fi.selbenix.maggio.library.ui.libraryswiper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fi.selbenix.maggio.library.ui.TopBarConfiguratorKt;
import fi.selbenix.maggio.library.ui.config.AppLogoPosition;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;
import fi.selbenix.maggio.library.ui.config.NavigationMode;
import fi.selbenix.maggio.library.ui.config.UiConfiguration;
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator;
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout;
import fi.selbenix.maggio.library.ui.tabs.TabNavigator;
import fi.selbenix.maggio.library.ui.tabs.TabNavigatorTheme;
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider;
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller;
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener;

import kotlin.jvm.internal.Intrinsics;

public final class TabNavigationController {
    private final AppLogoPosition appLogoPosition;
    private final AppLogoProvider appLogoProvider;
    /**
     * Used only when slidingTabLayout is present. The menu navigator receives its logo directly
     * instead.
     */
    private final ImageView appLogoView;
    private final Context context;
    private final LibraryPageScroller libraryPageScroller;
    private final MenuTabNavigator menuTabNavigator;
    private final NavigationMode navigationMode;
    private final SlidingTabLayout slidingTabLayout;

    /**
     * slidingTabLayout, menuTabNavigator, imageView and libraryPageScroller are not null-checked.
     * configureUI runs last so every field it reads is already assigned.
     */
    public TabNavigationController(Context context, SlidingTabLayout slidingTabLayout, MenuTabNavigator menuTabNavigator, ImageView imageView, LibraryPageScroller libraryPageScroller, AppLogoPosition appLogoPosition, AppLogoProvider appLogoProvider, NavigationMode navigationMode) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appLogoPosition, "appLogoPosition");
        Intrinsics.checkNotNullParameter(appLogoProvider, "appLogoProvider");
        this.context = context;
        this.slidingTabLayout = slidingTabLayout;
        this.menuTabNavigator = menuTabNavigator;
        this.appLogoView = imageView;
        this.libraryPageScroller = libraryPageScroller;
        this.appLogoPosition = appLogoPosition;
        this.appLogoProvider = appLogoProvider;
        this.navigationMode = navigationMode;
        configureUI();
    }

    /**
     * With a sliding bar the logo goes into the separate ImageView through adjustAppLogo.
     * Otherwise the menu navigator shows it itself, and nothing happens when either the navigator
     * or the menu-specific drawable is null.
     */
    private final void configureUI() {
        if (this.slidingTabLayout != null) {
            TopBarConfiguratorKt.adjustAppLogo(this.context, this.appLogoView, this.appLogoProvider, this.navigationMode, this.appLogoPosition, this.libraryPageScroller);
        } else {
            Drawable appLogoDrawableForMenuTabNavigator = this.appLogoProvider.getAppLogoDrawableForMenuTabNavigator();
            if (appLogoDrawableForMenuTabNavigator != null) {
                MenuTabNavigator menuTabNavigator = this.menuTabNavigator;
                if (menuTabNavigator != null) {
                    // The flag tells whether the menu-specific drawable equals the general app
                    // logo drawable, as decided by equals.
                    menuTabNavigator.setAppLogo(appLogoDrawableForMenuTabNavigator, appLogoDrawableForMenuTabNavigator.equals(this.appLogoProvider.getAppLogoDrawable()));
                }
            }
        }
    }

    /**
     * The sliding bar takes priority. The menu navigator is used only when slidingTabLayout is
     * null, and the result is null when both are.
     */
    private final TabNavigator getNavigator() {
        SlidingTabLayout slidingTabLayout = this.slidingTabLayout;
        return slidingTabLayout == null ? this.menuTabNavigator : slidingTabLayout;
    }

    /**
     * removeBottomPadding matters only outside WITH_BUTTONS mode, where it zeroes the configured
     * bottom padding. For example, a configured bottom padding of 8 becomes 0 when the flag is
     * true.
     */
    private final TabNavigatorTheme getNavigatorTheme(UiConfiguration uiConfig, boolean removeBottomPadding) {
        ColorConfiguration colorsConfiguration = uiConfig.getColorsConfiguration();
        // In this mode the configured paddings are ignored, and the top and bottom padding
        // arguments are both 14 whatever removeBottomPadding says.
        if (this.navigationMode == NavigationMode.WITH_BUTTONS) {
            return new TabNavigatorTheme(colorsConfiguration.getColorTabBarBackground().colorForCurrentTheme(this.context), colorsConfiguration.getColorTabBarIndicator().colorForCurrentTheme(this.context), uiConfig.getTabBarSelectedIndicatorHeight(), uiConfig.getColorsConfiguration().getSelectionViewBackgroundColor().colorForCurrentTheme(this.context), uiConfig.getAppUiConfiguration().getTabBarSelectedItemTitleStyle(), uiConfig.getAppUiConfiguration().getTabBarUnselectedItemTitleStyle(), 14, 14);
        }
        return new TabNavigatorTheme(colorsConfiguration.getColorTabBarBackground().colorForCurrentTheme(this.context), colorsConfiguration.getColorTabBarIndicator().colorForCurrentTheme(this.context), uiConfig.getTabBarSelectedIndicatorHeight(), uiConfig.getColorsConfiguration().getSelectionViewBackgroundColor().colorForCurrentTheme(this.context), uiConfig.getAppUiConfiguration().getTabBarSelectedItemTitleStyle(), uiConfig.getAppUiConfiguration().getTabBarUnselectedItemTitleStyle(), uiConfig.getAppUiConfiguration().getTabBarViewTopPaddingDP(), removeBottomPadding ? 0 : uiConfig.getAppUiConfiguration().getTabBarViewBottomPaddingDP());
    }

    public final void setTabBarVisible(boolean visible) {
        SlidingTabLayout slidingTabLayout = this.slidingTabLayout;
        if (slidingTabLayout != null) {
            // GONE also frees the layout space. Only the sliding bar is affected; the menu
            // navigator is left as is.
            slidingTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when neither navigator exists. Unlike setup, it passes no theme, titles or
     * listeners.
     */
    public final void setViewPager(ViewPager viewPager) {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        TabNavigator navigator = getNavigator();
        if (navigator != null) {
            navigator.setViewPager(viewPager);
        }
    }

    /**
     * Every step is skipped without error when no navigator exists, and removeBottomPadding
     * affects only the theme.
     */
    public final void setup(TabTitleProvider titleProvider, ViewPager viewPager, ViewPager.OnPageChangeListener onPageChangeListener, UiConfiguration uiConfig, boolean removeBottomPadding) {
        Intrinsics.checkNotNullParameter(titleProvider, "titleProvider");
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        Intrinsics.checkNotNullParameter(onPageChangeListener, "onPageChangeListener");
        Intrinsics.checkNotNullParameter(uiConfig, "uiConfig");
        // The navigator fields are final, so each getNavigator call below yields the same object.
        // The pager is set before the titles, so the menu navigator shows the current page's title.
        TabNavigatorTheme navigatorTheme = getNavigatorTheme(uiConfig, removeBottomPadding);
        TabNavigator navigator = getNavigator();
        if (navigator != null) {
            navigator.setTheme(navigatorTheme);
        }
        TabNavigator navigator2 = getNavigator();
        if (navigator2 != null) {
            navigator2.setViewPager(viewPager);
        }
        TabNavigator navigator3 = getNavigator();
        if (navigator3 != null) {
            navigator3.setTabTitleProvider(titleProvider);
        }
        TabNavigator navigator4 = getNavigator();
        if (navigator4 != null) {
            navigator4.setOnPageChangeListener(onPageChangeListener);
        }
        TabNavigator navigator5 = getNavigator();
        if (navigator5 != null) {
            // The handler reads libraryPageScroller at tap time and does nothing when it is null.
            navigator5.setTapToScrollToTopListener(new TapToScrollToTopListener() {
                @Override
                public void onTapToScrollToTop() {
                    LibraryPageScroller libraryPageScroller = TabNavigationController.this.libraryPageScroller;
                    if (libraryPageScroller != null) {
                        libraryPageScroller.scrollCurrentPageToTop();
                    }
                }
            });
        }
    }
}
