/*
 * Lets expressions test a metered paywall access state through three boolean names; any other name
 * gives null.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.news.NewsArticle;

import java.util.List;

/**
 * Exposes the metered paywall access state to expressions.
 */
public final class EvaluationNamespaceMeteredPaywallAccessWrapper implements EvaluationNamespace {
    private final NewsArticle.MeteredPaywallAccess access;

    public EvaluationNamespaceMeteredPaywallAccessWrapper(NewsArticle.MeteredPaywallAccess access) {
        this.access = access;
    }

    public NewsArticle.MeteredPaywallAccess getAccess() {
        return access;
    }

    @Override
    public @Nullable Object get(@NonNull String name) {
        // At most one flag is true, since each compares the same field with a different constant;
        // a null access makes all three false.
        switch (name) {
            case "isNoAccess":
                return this.access == NewsArticle.MeteredPaywallAccess.NO_ACCESS;
            case "isMetered":
                return this.access == NewsArticle.MeteredPaywallAccess.METERED;
            case "isFree":
                return this.access == NewsArticle.MeteredPaywallAccess.FREE;
            default:
                return null;
        }
    }

    @Override
    public Object value(List<String> name) throws EvaluationError.EmptyName {
        return EvaluationNamespace.DefaultImpls.value(this, name);
    }
}
