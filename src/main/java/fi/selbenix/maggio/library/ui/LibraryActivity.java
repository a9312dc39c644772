/*
 * Builds and runs the main library screen. onCreate reads the app config once and uses it to set
 * up window colours, the paywall HTTP server, the purchase manager and the purchase-flow
 * presenters. It then waits for the config selector spec, and only then builds the library view
 * controller and the navigation coordinator and publishes them through Provider. onResume runs the
 * launch-intent check, config alerts, the initial privacy and welcome modals, and the update
 * check. Universal links are parsed with a script taken from the news config, and the result is
 * mapped to a SelectionItemAction. onDestroy disposes the subscriptions and releases the objects
 * that onCreate made, nulling several fields so that late callbacks do nothing.
 */
package fi.selbenix.maggio.library.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fi.selbenix.booklibraryui.BookLibraryController;
import fi.selbenix.common.CommonIntentLauncher;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.privacypolicy.CmpPresentationHelperHolder;
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.Once;
import fi.selbenix.maggio.library.ActivityRestorationKt;
import fi.selbenix.maggio.library.HelperProvider;
import fi.selbenix.maggio.library.InAppUpdater;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.ads.AdViewProviderRegistryHolder;
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder;
import fi.selbenix.maggio.library.billing.PurchaseManager;
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider;
import fi.selbenix.maggio.library.billing.operations.AutomaticIapRestorer;
import fi.selbenix.maggio.library.billing.operations.IapRestorerHolder;
import fi.selbenix.maggio.library.books.BooksGateway;
import fi.selbenix.maggio.library.editions.EditionsStandalone;
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions;
import fi.selbenix.maggio.library.event.ActivityLoggersCreator;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.io.model.AlertConfiguration;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.InAppUpdateConfig;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder;
import fi.selbenix.maggio.library.news.ArticleContext;
import fi.selbenix.maggio.library.news.NewsArticleHttpServer;
import fi.selbenix.maggio.library.news.NewsArticleIdentification;
import fi.selbenix.maggio.library.news.NewsArticleOpenerController;
import fi.selbenix.maggio.library.news.NewsConfig;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder;
import fi.selbenix.maggio.library.news.NewsSectionOpener;
import fi.selbenix.maggio.library.news.NewsSectionOpenerController;
import fi.selbenix.maggio.library.news.NewsSectionOpenerFactory;
import fi.selbenix.maggio.library.news.PurchaseFlowType;
import fi.selbenix.maggio.library.news.PushNewsArticleProvider;
import fi.selbenix.maggio.library.news.SelectionItemAction;
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter;
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService;
import fi.selbenix.maggio.library.notifications.IntentChecker;
import fi.selbenix.maggio.library.notifications.NotificationsManager;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider;
import fi.selbenix.maggio.library.paywall.NewsPaywall;
import fi.selbenix.maggio.library.paywall.PaywallIapContext;
import fi.selbenix.maggio.library.paywall.PurchaseFlowInteractor;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterKt;
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter;
import fi.selbenix.maggio.library.reviews.ReviewPromptManager;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;
import fi.selbenix.maggio.library.util.IUniversalLinkOpener;
import fi.selbenix.maggio.library.util.LocaleContext;
import fi.selbenix.maggio.library.util.LocaleContextHolder;
import fi.selbenix.maggio.library.util.UIUtils;
import fi.selbenix.maggio.library.util.UniversalLinkAction;
import fi.selbenix.maggio.library.util.UniversalLinkOpener;
import fi.selbenix.maggio.library.util.UniversalLinkParser;
import fi.selbenix.maggio.library.util.UniversalLinkParserResult;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.disposables.CompositeDisposable;
import fi.selbenix.rxjava.disposables.Disposable;

import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Implements AppConfigListener so that later config updates re-apply colours, alerts and
 * notification registration, and IUniversalLinkOpener so that links can be routed through this
 * activity, which registers itself with Provider's universal link opener in onCreate.
 */
public class LibraryActivity extends OrientationControlActivity implements UserProfile.AppConfigListener, IUniversalLinkOpener {

    /**
     * Locale-aware strings for the alert's neutral button and for the InAppUpdater.
     */
    private final LocaleContext mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
    /**
     * A random id for each activity instance; analytics loggers are registered under it in
     * onCreate and removed under it in onDestroy, so one instance's teardown does not remove
     * another instance's loggers.
     */
    private final UUID mActivityId = UUID.randomUUID();

    /**
     * Stays null until the config selector spec first emits, and is nulled again in onDestroy;
     * callbacks read it into a local and check for null before use.
     */
    private NavigationCoordinator mNavigationCoordinator;
    private final NotificationsManager mNotificationsManager = Provider.INSTANCE.getNotificationsManager().get();
    private boolean mOpening;
    private UserProfile mUserProfile;
    /**
     * Built only when the profile yields filtered tab configurations, and otherwise stays null;
     * handed to both IntentChecker and UniversalLinkOpener.
     */
    private PushNewsArticleProvider mNewsArticleProvider;
    private final AssetPackHtmlProvider mNewsPaywallHtmlProvider = AssetPackHtmlProvider.INSTANCE;
    private FragmentPresenter mFragmentPresenter;
    private InAppUpdater mInAppUpdater;
    private PurchaseManager mPurchaseManager;
    private final PurchaseManagerProvider mPurchaseManagerProvider = PurchaseManagerProvider.INSTANCE;
    private AutomaticIapRestorer mAutomaticIapRestorer;
    /**
     * Created only when a paywall exists and the HTML provider is configured. Its listening port
     * is given to every purchase-flow presenter, and onDestroy stops it.
     */
    private NewsArticleHttpServer mPaywallHttpServer;
    /**
     * Wraps mAutomaticIapRestorer and is told, through the paywall IAP context, which purchases
     * were restored and whether the user started the restore.
     */
    private SubscriptionRestoreUiNotifier mSubscriptionRestoreUiNotifier = null;
    /**
     * Holds the config-spec and login-required subscriptions; onDestroy disposes it first so their
     * callbacks stop before the objects they touch are released.
     */
    private final CompositeDisposable mDisposeBag = new CompositeDisposable();
    private LibraryViewController mLibraryViewController;
    /**
     * Drives the swipe-refresh view that signals remote data loading; created in onCreate after
     * the layout is inflated.
     */
    private RemoteDataUpdatingIndicatorController mRemoteDataUpdatingIndicatorController = null;

    /**
     * Belongs to this activity instance, so the launch-intent check it wraps is tied to the
     * instance rather than to the process.
     */
    private final Once mTasksAfterCreation = new Once();

    /**
     * Receives the screen names reported on activity results and in onResume.
     */
    private final ScreenTracker mScreenTracker = ScreenTrackerHolder.INSTANCE.getScreenTracker();

    /**
     * Runs from onResume through mTasksAfterCreation with the current config. A remote-article
     * presenter is built only when the config chain down to getRemoteArticlesConfig is non-null,
     * and otherwise null is passed on.
     */
    private void checkForNotificationIntent(final AppConfig appConfig) {
        NewsRemoteArticlePresenter remoteArticlePresenter = null;

        if (appConfig != null && appConfig.newsConfig != null && appConfig.newsConfig.getRemoteArticlesConfig() != null) {
            remoteArticlePresenter = new NewsRemoteArticlePresenter(appConfig.newsConfig.getRemoteArticlesConfig());
        }

        // A link that the app was opened with goes to its target; one the config's script does not
        // know is handed to IntentChecker, which opens it in the browser.
        Intent intent = getIntent();
        // tryToOpenUniversalLink also returns NOT_HANDLED when the config, the news config or the
        // parser script is missing, so in that case the link is marked as unhandled as well. The
        // success callback passed here ignores its result.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null
                && tryToOpenUniversalLink(intent.getDataString(), NavigationSource.UniversalLink.INSTANCE, null, opened -> null) == SelectionItemAction.NOT_HANDLED) {
            intent.putExtra("unhandled-universal-link", intent.getDataString());
        }

        // getIntent() returns the same intent that may now carry the extra. The callbacks send tab
        // names to goToTab, section URLs to openSectionUrl with a UniversalLink source, and asset
        // paths to openAssetWebViewFragment.
        new IntentChecker(LibraryActivity.this, mNewsArticleProvider, mUserProfile, mNotificationsManager, tabName -> {
            goToTab(tabName);
            return null;
        }, sectionFrontUrl -> {
            openSectionUrl(sectionFrontUrl, NavigationSource.UniversalLink.INSTANCE);
            return null;
        }, remoteArticlePresenter, assetPath -> {
            openAssetWebViewFragment(assetPath);
            return null;
        }).checkIntent(getIntent());
    }

    /**
     * Called from onCreate after the layout is set and again on each config update. The window
     * background colour is resolved against the current theme through colorForCurrentTheme.
     */
    private void configureUI() {
        ColorConfiguration colors = mUserProfile.getUIConfiguration().getColorsConfiguration();
        Window window = getWindow();
        UIUtils.setStatusBarColorFromAppconfig(window, mUserProfile);

        window.setBackgroundDrawable(new ColorDrawable(colors.getLibraryBackgroundColor().colorForCurrentTheme(this)));
    }

    /**
     * Static, so callers need no activity reference. It waits on Provider's library view
     * controller Single, which is fed when the spec callback publishes the controller, and after
     * showing the tab it disposes its own subscription.
     */
    public static void goToTab(String name) {
        final CompositeDisposable disposable = new CompositeDisposable();

        disposable.add(Provider.INSTANCE.getLibraryViewController().getSingle().subscribe(controller -> {
            controller.showTab(name);
            disposable.dispose();
        }));
    }

    /**
     * Does nothing before onCreate creates the presenter or after onDestroy nulls it; the fragment
     * is presented under the tag "section asset".
     */
    private void openAssetWebViewFragment(String assetPath) {
        if (mFragmentPresenter != null) {
            final AssetWebViewFragment fragment = AssetWebViewFragment.Companion.create(assetPath);
            mFragmentPresenter.presentFragment(fragment, "section asset");
        }
    }

    /**
     * A null URL is ignored. The factory and the opener may each be null, for example when this
     * activity never published a section opener because the config had no news config; the section
     * is opened only when both exist.
     */
    private static void openSectionUrl(UniversalLinkParserResult.SectionFrontUrl sectionFrontUrl, NavigationSource navigationSource) {
        if (sectionFrontUrl == null) {
            return;
        }
        NewsSectionOpenerFactory factory = (NewsSectionOpenerFactory) Provider.INSTANCE.getNewsSectionOpenerFactory().getValue();

        if (factory != null) {
            NewsSectionOpener sectionOpener = factory.newSectionOpener();

            if (sectionOpener != null) {
                sectionOpener.openSection(sectionFrontUrl, navigationSource);
            }
        }
    }

    /**
     * Shows the configured alert when it has a title and an identifier, and either its nag type is
     * 0, no identifier is stored, or the stored one differs. Example: stored "a", config
     * identifier "a", nag type 1 shows nothing; nag type 0 shows it on every resume and on every
     * config update.
     */
    private void showAppConfigAlertIfNeeded(UserProfile userProfile) {
        AppConfig appConfig = userProfile.getAppConfig();

        if (appConfig == null) {
            return;
        }

        AlertConfiguration alertConfig = appConfig.alertConfiguration;
        String lastAlertIdentifier = userProfile.getLastAlertIdentifier();

        // An incomplete alert returns early without touching the stored identifier.
        if (alertConfig != null && (alertConfig.title == null || alertConfig.identifier == null)) {
            Log.warn("Alert configuration is missing required information.");
            return;
        }

        if (alertConfig != null && (alertConfig.getNagType() == 0 ||
                lastAlertIdentifier == null ||
                !alertConfig.identifier.equals(lastAlertIdentifier))) {
            // The identifier is stored only when the dialog was actually shown, so a failed show
            // is tried again on the next call.
            if (showAlert(alertConfig)) {
                userProfile.setLastAlertIdentifier(alertConfig.identifier);
            }
        } else if (alertConfig == null) {
            // Clearing the stored identifier when the config has no alert lets a later alert that
            // reuses an old identifier show again.
            userProfile.removeLastAlertIdentifier();
        }
    }

    /**
     * Called from the spec callback and on every resume, and does nothing until the coordinator
     * exists. The welcome view is requested only from the privacy-policy callback, so it follows
     * that modal. The field is read again inside the callback because the coordinator may have
     * been nulled by the time it runs.
     */
    private void showInitialViewsFromNavigation() {
        NavigationCoordinator navigationCoordinator = mNavigationCoordinator;

        if (navigationCoordinator != null) {
            Function0<Unit> modalPrivacyPolicyCallback = () -> {
                NavigationCoordinator navCoordinator = mNavigationCoordinator;

                if (navCoordinator != null) {
                    navCoordinator.showModalWelcomeViewIfNeeded(() -> {return null;});
                }

                return null;
            };

            navigationCoordinator.showModalPrivacyPolicyFragmentIfNeeded(modalPrivacyPolicyCallback);
        }
    }

    /**
     * Returns false when the config, the news config or the parser script is missing. A fresh
     * parser is built for each call, and the finally block invalidates it even when parse throws.
     * Any parse result other than None counts as a universal link.
     */
    @Override
    public boolean isUniversalLink(String urlString) {
        AppConfig appConfig = mUserProfile.getAppConfig();

        if (appConfig == null) {
            return false;
        }

        NewsConfig newsConfig = appConfig.newsConfig;
        if (newsConfig == null) {
            return false;
        }

        String parserSrc = newsConfig.getUniversalLinkParserJs();
        if (parserSrc == null) {
            return false;
        }

        UniversalLinkParser parser = new UniversalLinkParser(parserSrc);

        try {
            return parser.parse(urlString) != UniversalLinkParserResult.None.INSTANCE;
        } finally {
            parser.invalidate();
        }
    }

    /**
     * Reports the "ReturnToFrontSection" screen for every result, whatever the request or result
     * code.
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        mScreenTracker.currentScreenChanged("ReturnToFrontSection");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs because onCreate registered this activity as the profile's config listener. The
     * notifications manager comes from Provider's get and is checked for null.
     */
    @Override
    public void onAppConfigUpdated() {
        configureUI();
        showAppConfigAlertIfNeeded(mUserProfile);

        if (mNotificationsManager != null) {
            mNotificationsManager.updateRegistration();
        }
    }

    /**
     * The books controller gets the first chance at the back press, and the default handling runs
     * only when that controller is absent or reports the press as unhandled.
     */
    @Override
    public void onBackPressed() {
        final BookLibraryController controller = BooksGateway.bookLibraryController();

        if (controller != null && controller.handleBackPressed()) {
            Log.debug("Books intercepted back button press");
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.verbose("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here: the restoration helper sees the real saved state, super gets null, and
     * the UI and every presenter are then built from scratch from the app config.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityRestorationKt.startLaunchActivityIfNeeded(this, savedInstanceState);
        // With null passed to super, the fragment manager does not recreate fragments from a
        // previous instance; onSaveInstanceState also saves nothing.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        hideActionBar();

        // If the restoration step finished the activity, setup is skipped entirely; onDestroy
        // still runs and checks each field for null.
        if (isFinishing()) {
            return;
        }

        Provider provider = Provider.INSTANCE;
        {
            // External loggers are registered only when Provider supplies a creator, keyed by
            // mActivityId.
            ActivityLoggersCreator creator = provider.getActivityLoggersCreator().get();
            if (creator != null) {
                List<LibraryEventLogger> eventLoggers = creator.createExternalLoggers(this);
                LibraryAnalytics.INSTANCE.setActivityLoggers(mActivityId, eventLoggers);
            }
        }
        // Publishes this activity as the universal link opener and as the ad views' context;
        // onDestroy sets the ad context back to null.
        provider.getUniversalLinkOpener().update(this, this);
        AdViewProviderRegistryHolder.INSTANCE.getAdViewProviderRegistry().updateContext(this, this);

        // The config is read once here; the tabs, the presenters and the captured appConfig used
        // by the spec callback do not change on later updates, which only re-run configureUI and
        // the alert.
        mUserProfile = UserProfile.newInstance(this);
        mUserProfile.addAppConfigListener(this);
        final AppConfig appConfig = mUserProfile.getAppConfig();
        BooksGateway.configure(appConfig);
        // The settings page waits for the offline news cache, which the news setup makes; an app
        // without news has none.
        if (appConfig == null || appConfig.newsConfig == null) {
            provider.getSettingsNewsCache().getOrSet(() -> new fi.selbenix.common.Optional<>(null));
        }

        setContentView(R.layout.m_activity_library);

        final SwipeRefreshLayout remoteDataUpdateIndicator = findViewById(R.id.m_remote_data_loading_indicator);
        mRemoteDataUpdatingIndicatorController = new RemoteDataUpdatingIndicatorController(remoteDataUpdateIndicator, this);

        configureUI();

        final ViewGroup libraryContainer = findViewById(R.id.m_library_fragment_container);

        // One fragment presenter over the library container is shared by the CMP helper, the
        // privacy presenter, the navigation coordinator and Provider.
        mFragmentPresenter = new FragmentPresenter(R.id.m_library_fragment_container, libraryContainer, getSupportFragmentManager());
        CmpPresentationHelperHolder.INSTANCE.setPresentationHelper(mFragmentPresenter);

        NewsPaywall newsPaywall = provider.getPaywall().getValue();
        // All of these stay null when there is no paywall, and the NavigationCoordinator then
        // receives nulls for them.
        WelcomeViewPresenter welcomeViewPresenter = null;
        PurchaseFlowViewPresenter signInPresenter = null;
        PurchaseFlowViewPresenter registerPresenter = null;
        PurchaseFlowViewPresenter editionsPaywallPresenter = null;
        PurchaseFlowViewPresenter paywallPresenter = null;
        PurchaseFlowViewPresenterFactory paywallInternalPresenterFactory = null;

        if (appConfig != null) {
            InAppUpdateConfig inAppUpdateConfig = appConfig.inAppUpdateConfig;
            if (inAppUpdateConfig != null) {
                // Built only when the config has an in-app update section; onResume checks for
                // updates only when it exists.
                mInAppUpdater = new InAppUpdater(this, inAppUpdateConfig, libraryContainer, mLocaleContext);
            }
        }

        // The restorer and its notifier are always created, even without a paywall, so the IAP
        // context lambdas find them.
        mAutomaticIapRestorer = new AutomaticIapRestorer();
        mSubscriptionRestoreUiNotifier = new SubscriptionRestoreUiNotifier(mAutomaticIapRestorer);

        // Every purchase-flow object below needs both a paywall value and a configured HTML
        // provider; without them IapRestorerHolder is configured as disabled.
        if (newsPaywall != null && mNewsPaywallHtmlProvider.isConfigured()) {
            // The asset pack's files are served from AssetPackHolder; the first lambda gives the articles' networking.
            mPaywallHttpServer = new NewsArticleHttpServer(
                    () -> Provider.INSTANCE.getNewsNetworking().getValue(),
                    () -> {
                        NewsFeedProviderFactory newsFeedProviderFactory = NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
                        return newsFeedProviderFactory == null ? null : newsFeedProviderFactory.getMraidFileProvider().invoke();
                    },
                    Executors.newSingleThreadScheduledExecutor(),
                    ExecutorPool.INSTANCE.getCpuExecutor(),
                    0);
            mPaywallHttpServer.start();

            // The first lambda returns true when there is no restorer or it is not restoring
            // paywall purchases automatically. The second passes the restored purchases and the
            // user-initiated flag to the notifier.
            PaywallIapContext iapContext = new PaywallIapContext(() -> mAutomaticIapRestorer == null || !mAutomaticIapRestorer.getRestoringPaywallPurchasesAutomatically(),
                    (InAppPurchaseDescriptions restoredPurchases, Boolean wasUserInitiated) -> {
                        if (mSubscriptionRestoreUiNotifier != null) {
                            mSubscriptionRestoreUiNotifier.notifyUserIfNeeded(restoredPurchases, wasUserInitiated);
                        }
                        return null;
                    });

            // May return null; the automatic restore runs only when a manager exists.
            mPurchaseManager = mPurchaseManagerProvider.productDetailManager(this, iapContext);

            if (mAutomaticIapRestorer != null && mPurchaseManager != null) {
                mAutomaticIapRestorer.restorePaywallPurchases(mPurchaseManager);
            }

            IapRestorerHolder.INSTANCE.configure(true, mPurchaseManager, () -> this);

            // The welcome view exists only when the config lists show-on-launch configurations.
            if (appConfig != null && appConfig.showOnLaunchConfigurations != null) {
                welcomeViewPresenter = new WelcomeViewPresenter(mPaywallHttpServer, mNewsPaywallHtmlProvider, libraryContainer,
                        WelcomeViewPresenter.Companion.preferences(this), AndroidVersionUtils.legacyPreferences(this),
                        mPurchaseManager, iapContext, newsPaywall, mUserProfile);
            }

            // An effectively final copy so the lambda can capture the possibly null presenter.
            WelcomeViewPresenter callbackWelcomePresenter = welcomeViewPresenter;

            // The callback clears itself after running, so the welcome presenter is notified once
            // per registration and not on later restorations.
            iapContext.setRestoredActiveSubscriptionCallback(() -> {
                if (callbackWelcomePresenter != null) {
                    callbackWelcomePresenter.notifyOnRestoredPurchases();
                }

                iapContext.setRestoredActiveSubscriptionCallback(null);
                return null;
            });

            // Each presenter gets its own PurchaseFlowInteractor, set after construction because
            // the interactor takes the presenter itself.
            signInPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer.getListeningPort(), mNewsPaywallHtmlProvider, AssetPackHtmlFile.SignInScreen.INSTANCE,
                    libraryContainer, newsPaywall, iapContext, PurchaseFlowViewPresenterKt.legacyAccessInformation(), "");
            signInPresenter.setListener(new PurchaseFlowInteractor(signInPresenter, mPurchaseManager, iapContext, null));

            registerPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer.getListeningPort(), mNewsPaywallHtmlProvider,
                    AssetPackHtmlFile.Register.INSTANCE, libraryContainer, newsPaywall, iapContext,
                    PurchaseFlowViewPresenterKt.legacyAccessInformation(), "");
            registerPresenter.setListener(new PurchaseFlowInteractor(registerPresenter, mPurchaseManager, iapContext, null));

            // The editions paywall is built only when the config has an editions issue metadata
            // URL; it and the main paywall use a fixed "unknown" access value.
            if (appConfig != null && appConfig.getEditionsIssueMetadataUrl() != null) {
                editionsPaywallPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer.getListeningPort(), mNewsPaywallHtmlProvider, AssetPackHtmlFile.PaywallScreen.INSTANCE, libraryContainer,
                        newsPaywall, iapContext, Single.just("unknown"), "");
                editionsPaywallPresenter.setListener(new PurchaseFlowInteractor(editionsPaywallPresenter, mPurchaseManager, iapContext, null));
            }

            // Differs from the editions paywall only in its purchase-flow context,
            // PURCHASE_FLOW_CONTEXT_PURCHASE's value instead of an empty string.
            paywallPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer.getListeningPort(), mNewsPaywallHtmlProvider,
                    AssetPackHtmlFile.PaywallScreen.INSTANCE, libraryContainer, newsPaywall, iapContext, Single.just("unknown"), PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PURCHASE.getValue());
            paywallPresenter.setListener(new PurchaseFlowInteractor(paywallPresenter, mPurchaseManager, iapContext, null));

            // The factory is published through Provider so that other code can build paywall
            // presenters on the same server port and IAP context.
            paywallInternalPresenterFactory = new PurchaseFlowViewPresenterFactory(mPaywallHttpServer.getListeningPort(), mNewsPaywallHtmlProvider, libraryContainer, newsPaywall, iapContext, Single.just("unknown"), mPurchaseManager);
            provider.getPurchaseFlowViewPresenterFactory().update(this, paywallInternalPresenterFactory);
        } else {
            IapRestorerHolder.INSTANCE.configure(false, null, () -> this);
        }

        ReviewPromptManager reviewPromptManager = ReviewPromptManager.Companion.getConfiguredInstance();
        if (reviewPromptManager != null) {
            reviewPromptManager.opportunityToDisplayPrompt(this);
        }

        List<TabGroupConfig> tabGroups = null;
        List<TabConfiguration> tabs = null;

        // Tab groups stay null without config groups, while tabs fall back to an empty list, so
        // the view controller always gets a non-null tab list.
        if (appConfig != null && appConfig.tabGroups != null) {
            tabGroups = Arrays.asList(appConfig.tabGroups);
        }

        if (appConfig == null || appConfig.tabConfigurations == null) {
            tabs = new ArrayList<>();
        } else {
            tabs = Arrays.asList(appConfig.tabConfigurations);
        }

        // The article provider uses the profile's tabs as filtered by tab groups, not the raw tab
        // list above.
        TabConfiguration[] filteredTabs = mUserProfile.getTabConfigurationsFilteredWithTabGroups();
        if (filteredTabs != null) {
            mNewsArticleProvider = new PushNewsArticleProvider(filteredTabs);
        }

        if (appConfig != null) {
            // The article and section openers are published only when the config has a news
            // config; otherwise this activity does not update those Provider factories.
            if (appConfig.newsConfig != null) {
                final NewsArticleOpenerController newsArticleOpenerController = new NewsArticleOpenerController(this, mUserProfile);
                provider.getNewsArticleOpenerFactory().update(this, newsArticleOpenerController);
                final NewsSectionOpenerController newsSectionOpenerController = new NewsSectionOpenerController(appConfig.newsConfig.getSectionBaseUrl());
                provider.getNewsSectionOpenerFactory().update(this, newsSectionOpenerController);

            }
        }
        final PrivacyPolicyPresenterInterface privacyPolicyPresenter = PrivacyPolicyPresenterFactory.INSTANCE.privacyPolicyPresenter(mFragmentPresenter, appConfig);
        // Effectively final copies so the spec lambda can capture values that were assigned in
        // branches.
        List<TabGroupConfig> finalTabGroups = tabGroups;
        final List<TabConfiguration> finalTabs = tabs;
        final WelcomeViewPresenter finalWelcomeViewPresenter = welcomeViewPresenter;
        final PurchaseFlowViewPresenter finalSignInPresenter = signInPresenter;
        final PurchaseFlowViewPresenter finalRegisterPresenter = registerPresenter;
        final PurchaseFlowViewPresenter finalPaywallPresenter = paywallPresenter;
        final PurchaseFlowViewPresenterFactory finalPaywallPresenterFactory = paywallInternalPresenterFactory;
        final PurchaseFlowViewPresenter finalEditionsPaywallPresenter = editionsPaywallPresenter;
        // Everything that needs the config selector spec is built in this callback, and each
        // emission builds and publishes a new view controller and coordinator. Errors go to
        // Log.error.
        Disposable specSubscription = ConfigSelectorHolder.INSTANCE.getSpecObservable()
                .subscribe(configSelectorSpec -> {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    BottomNavigationView bottomNavigationView = findViewById(R.id.m_bottom_navigation_bar);
                    // Falls back to the default bottom tab bar when the config or its tab bar
                    // section is missing.
                    BottomTabBarConfiguration bottomTabBar = (appConfig == null || appConfig.bottomTabBarConfiguration == null) ? BottomTabBarConfiguration.Companion.defaultConfig() : appConfig.bottomTabBarConfiguration;
                    boolean containsIssues = appConfig != null && appConfig.containsIssues();
                    mLibraryViewController = new LibraryViewController(this, supportFragmentManager, bottomNavigationView, bottomTabBar, finalTabs, finalTabGroups, containsIssues);
                    provider.getLibraryViewController().update(this, mLibraryViewController);
                    mNavigationCoordinator = new NavigationCoordinator(privacyPolicyPresenter, finalWelcomeViewPresenter, finalSignInPresenter, finalRegisterPresenter, finalEditionsPaywallPresenter, finalPaywallPresenter, finalPaywallPresenterFactory, mFragmentPresenter, mUserProfile, this);
                    provider.getNavigationCoordinator().update(this, mNavigationCoordinator);
                    // The coordinator now exists, so the privacy and welcome modals are tried at
                    // once instead of waiting for the next resume.
                    showInitialViewsFromNavigation();

                    provider.getFragmentPresenter().update(this, mFragmentPresenter);

                    // When an editions standalone is present, its token provider gets this
                    // activity's lifecycle scope and the new coordinator.
                    provider.getEditionsStandalone().get(value -> {
                        final EditionsStandalone editionsStandalone = (EditionsStandalone) value;
                        if (editionsStandalone != null) {
                            editionsStandalone.getTokenProvider().configure(LifecycleOwnerKt.getLifecycleScope(this), mNavigationCoordinator);
                        }

                        return null;
                    });
                }, Log::error);

        mDisposeBag.add(specSubscription);

        // Each login-required event from the saved articles service opens the sign-in modal with
        // empty user info, or does nothing if the coordinator is not built yet.
        provider.getSavedArticlesService().get(optional -> {
            final SavedArticlesService service = optional.getValue();
            if (service != null) {
                mDisposeBag.add(service.getLoginRequired()
                        .subscribe(unit -> {
                            if (mNavigationCoordinator != null) {
                                mNavigationCoordinator.showModalSignInView(new HashMap<>());
                            }
                        }));
            }
            return null;
        });

        // The notifications manager from Provider may be null, so the permission is requested only
        // when it exists.
        final NotificationsManager notificationsManager = mNotificationsManager;
        if (notificationsManager != null) {
            notificationsManager.requestNotificationPermissionIfNeeded(this);
        }
    }

    /**
     * The subscriptions are disposed first. Each released object is nulled where later code may
     * still read it, so openAssetWebViewFragment and the coordinator callbacks become no-ops after
     * teardown.
     */
    @Override
    public void onDestroy() {
        mDisposeBag.dispose();

        LibraryAnalytics.INSTANCE.removeActivityLoggers(mActivityId);

        if (mPurchaseManager != null) {
            mPurchaseManager.dispose();
        }

        if (mPaywallHttpServer != null) {
            mPaywallHttpServer.stop();
        }

        if (mInAppUpdater != null) {
            mInAppUpdater.onDestroy();
            mInAppUpdater = null;
        }

        // Mirrors onCreate's updateContext call with null, so the ad registry keeps no reference
        // to this activity.
        AdViewProviderRegistryHolder.INSTANCE.getAdViewProviderRegistry().updateContext(this, null);

        if (mLibraryViewController != null) {
            mLibraryViewController.onDestroyView();
            mLibraryViewController = null;
        }

        if (mFragmentPresenter != null) {
            mFragmentPresenter.invalidate();
            mFragmentPresenter = null;
        }

        if (mNavigationCoordinator != null) {
            mNavigationCoordinator.invalidate();
            mNavigationCoordinator = null;
        }

        {
            // The books controller is told with this activity that the view is destroyed, matching
            // its role in back handling.
            final BookLibraryController books = BooksGateway.bookLibraryController();

            if (books != null) {
                books.onDestroyView(this);
            }
        }


        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Nothing below runs when the activity is finishing, apart from the screen report just
        // before that check.
        super.onResume();

        if (mOpening) {
            mScreenTracker.currentScreenChanged("ClosingIssue");
        }

        if (isFinishing()) {
            return;
        }

        // Marks once per process that the main activity has been shown; later resumes find it set.
        if (!HelperProvider.INSTANCE.getMainActivityShown().isSet()) {
            HelperProvider.INSTANCE.getMainActivityShown().set(Boolean.TRUE);
        }

        mOpening = false;

        // Runs with the config current at resume time, not the one captured in onCreate.
        mTasksAfterCreation.run(() -> checkForNotificationIntent(mUserProfile.getAppConfig()));

        // The alert and the initial modals are checked again on every resume, so an alert with nag
        // type 0 reappears each time.
        showAppConfigAlertIfNeeded(mUserProfile);
        showInitialViewsFromNavigation();
        if (mInAppUpdater != null) {
            mInAppUpdater.checkForUpdates();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    /**
     * which is the list position tapped, and it indexes the same array the titles were built from;
     * a button without an action URL only closes the list.
     */
    private void openAlertButtonUrl(AlertConfiguration.Button[] alertButtons, DialogInterface dialog, int which) {
        String url = alertButtons[which].actionUrl;

        if (url != null) {
            CommonIntentLauncher.openUrl(url, this);
        }
    }

    /**
     * Returns whether the dialog was shown, and showAppConfigAlertIfNeeded stores the identifier
     * only on true. The title is a custom TextView padded with the horizontal margin on all sides,
     * and its text size is set in pixels from a dimension.
     */
    public boolean showAlert(AlertConfiguration alertConfig) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleView = new TextView(this);

        titleView.setText(alertConfig.title);
        int padding = getResources().getDimensionPixelSize(R.dimen.m_activity_horizontal_margin);

        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.m_alert_font_size));
        builder.setCustomTitle(titleView);

        AlertConfiguration.Button[] alertButtons = alertConfig.buttons;
        // A null button array counts as zero buttons, so the dialog falls back to a single neutral
        // button.
        int numberOfAlertButtons = alertButtons != null ? alertButtons.length : 0;

        // Buttons become list items and each tap opens that button's URL; with no buttons, the
        // neutral button has no listener and only closes the dialog.
        if (numberOfAlertButtons > 0) {
            String[] buttonTitles = new String[numberOfAlertButtons];

            for (int buttonIndex = 0; buttonIndex < numberOfAlertButtons; buttonIndex++) {
                buttonTitles[buttonIndex] = alertButtons[buttonIndex].title;
            }

            builder.setItems(buttonTitles, (dialog, which) -> openAlertButtonUrl(alertButtons, dialog, which));
        } else {
            builder.setNeutralButton(mLocaleContext.getString(R.string.ui_neutral_button_title), null);
        }

        // A failure to create or show the dialog is logged and reported as false, so the caller
        // does not store the identifier.
        try {
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Log.error(e);
            return false;
        }

        return true;
    }

    /**
     * Each early exit calls successCallback with false before returning NOT_HANDLED; otherwise the
     * callback goes to the opener, which reports the result.
     */
    @Override
    public SelectionItemAction tryToOpenUniversalLink(final String urlString,
                                                      NavigationSource navigationSource,
                                                      NewsArticleIdentification newsArticleIdentification,
                                                      Function1 successCallback) {

        final AppConfig config = mUserProfile.getAppConfig();
        if (config == null) {
            successCallback.invoke(false);
            return SelectionItemAction.NOT_HANDLED;
        }
        final NewsConfig newsConfig = config.newsConfig;
        if (newsConfig == null) {
            successCallback.invoke(false);
            return SelectionItemAction.NOT_HANDLED;
        }
        final String universalLinkParserJs = newsConfig.getUniversalLinkParserJs();
        if (universalLinkParserJs == null) {
            successCallback.invoke(false);
            return SelectionItemAction.NOT_HANDLED;
        }
        // Setup remote article handling if needed
        NewsRemoteArticlePresenter remoteArticlePresenter = null;
        if (newsConfig.getRemoteArticlesConfig() != null) {
            remoteArticlePresenter = new NewsRemoteArticlePresenter(newsConfig.getRemoteArticlesConfig());
        }
        // An article context exists only when the caller identified an article, and the sign-in
        // and register modals receive it, possibly null.
        final ArticleContext articleContext = newsArticleIdentification != null ? new ArticleContext(newsArticleIdentification, navigationSource) : null;
        // A new opener is built and invalidated on each call, and its callbacks read
        // mNavigationCoordinator when they run, so modals are skipped until the spec callback has
        // built it.
        final UniversalLinkOpener opener = new UniversalLinkOpener(universalLinkParserJs, this, mNewsArticleProvider, mUserProfile,
                tabName -> {
                    goToTab(tabName);
                    return null;
                },
                sectionFrontUrl -> {
                    openSectionUrl(sectionFrontUrl, navigationSource);
                    return null;
                },
                (Map<String, String> userInfo) -> {
                    final NavigationCoordinator navCoordinator = mNavigationCoordinator;
                    if (navCoordinator != null) {
                        navCoordinator.showModalSignInView(userInfo, articleContext);
                    }
                    return null;
                },
                (Map<String, String> userInfo) -> {
                    final NavigationCoordinator navCoordinator = mNavigationCoordinator;
                    if (navCoordinator != null) {
                        navCoordinator.showModalRegisterUserView(userInfo, articleContext);
                    }
                    return null;
                },
                (Map<String, String> extraInfo) -> {
                    final NavigationCoordinator navCoordinator = mNavigationCoordinator;
                    if (navCoordinator != null) {
                        navCoordinator.showIapPaywallView(extraInfo);
                    }
                    return null;
                },
                (String assetPath) -> {
                    openAssetWebViewFragment(assetPath);
                    return null;
                },
                remoteArticlePresenter);

        UniversalLinkAction action = opener.tryToOpenUniversalLink(urlString, navigationSource, successCallback);
        opener.invalidate();

        SelectionItemAction selectionAction;

        // Maps opener results to what the caller needs. Example: SIGN_IN becomes
        // NAVIGATION_HANDLED and EDITION_PRESENTED becomes PRESENTED; any other value throws
        // IncompatibleClassChangeError instead of returning.
        switch (action) {
            case NOT_HANDLED:
                selectionAction = SelectionItemAction.NOT_HANDLED;
                break;
            case ARTICLE_PRESENTED:
            case EDITION_PRESENTED:
                selectionAction = SelectionItemAction.PRESENTED;
                break;
            case SECTION_NAVIGATION:
            case SIGN_IN:
            case REGISTER_USER:
            case PURCHASE_FLOW:
                selectionAction = SelectionItemAction.NAVIGATION_HANDLED;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        return selectionAction;
    }
}
