package fi.selbenix.maggio.library;

import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.PurchasesUpdatedListener;

import fi.selbenix.maggio.library.billing.PurchaseManagerExtensionsKt;
import fi.selbenix.maggio.library.news.News3000Fragment;
import fi.selbenix.maggio.library.news.News3000ListController;
import fi.selbenix.rxjava.functions.BiConsumer;
import fi.selbenix.rxjava.functions.BiFunction;
import fi.selbenix.rxjava.functions.Function4;
import fi.selbenix.rxjava.functions.Predicate;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Shared holder for several unrelated callbacks; the target's type depends on which interface
 * the instance is used through.
 */
public final class LibrarianMultiCallback implements ScopeCallback,
        BiConsumer,
        PurchasesUpdatedListener,
        BiFunction,
        Predicate,
        Function4,
        NestedScrollView.OnScrollChangeListener {

    /**
     * Each method casts this to the type its interface needs; using an instance through the wrong
     * interface throws ClassCastException.
     */
    private final Object target;

    public LibrarianMultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object o1, Object o2) {
        fi.selbenix.maggio.library.MaggioStandaloneApp.$r8$lambda$_H26E85lRJIahynTG0Z4py2WJCA((Function2) this.target, o1, o2);
    }

    @Override
    public void onScrollChange(NestedScrollView p1, int p2, int p3, int p4, int p5) {
        // The target must be a News3000ListController for this listener.
        fi.selbenix.maggio.library.news.News3000ListController.$r8$lambda$7MuAuf3epukUJgWwh2qD9fyyFv8((fi.selbenix.maggio.library.news.News3000ListController) this.target, p1, p2, p3, p4, p5);
    }

    @Override
    public Object apply(Object o1, Object o2) {
        return PurchaseManagerExtensionsKt.$r8$lambda$XBNC6rJ_muFAS_07nM2z9J00iR0((Function2) this.target, o1, o2);
    }

    @Override
    public boolean test(Object o) {
        // The target must be a Function1 whose result decides the predicate.
        return News3000Fragment.$r8$lambda$taNnZimcgduqQF_jhkV_td70DmQ((Function1) this.target, o);
    }

    @Override
    public Object apply(Object o1, Object o2, Object o3, Object o4) {
        return News3000ListController.$r8$lambda$lgnTG7RDxTp09BEC3INI_5FW7co((kotlin.jvm.functions.Function4) this.target, o1, o2, o3, o4);
    }

    @Override
    public void run(IScope scope) {
        // The target must be a Map<String, String>, as built in setUpCrashReportSystem. Its
        // entries are attached under "Storage info".
        scope.setContexts((Map<String, String>) this.target, "Storage info");
    }
}
