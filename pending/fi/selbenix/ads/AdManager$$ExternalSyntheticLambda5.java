/*
 * Runs one of five parameterless actions against a single stored target, chosen by an integer
 * selector. Each action first casts the target to the type it needs. Selectors 0 to 3 map to their
 * own cases, and any other value asks an IAnalyticsUserTokenDownloader to fetch a user token. A
 * selector paired with the wrong target type therefore fails with ClassCastException.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;

public final class AdManager$$ExternalSyntheticLambda5 implements Runnable {
    public final int classId;
    public final Object target;

    public AdManager$$ExternalSyntheticLambda5(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    public final void run() {
        switch (this.classId) {
            case 0:
                ((AdManager) this.target).notifyAllAdsDownloaded();
                return;
            case 1:
                AnalyticsEventStore.$r8$lambda$bbY8h9A5m6bPJml56EL83TpvgME((AnalyticsEventStore) this.target);
                return;
            // Selector 2 expects the completion listener itself, not the store.
            case 2:
                ((AnalyticsEventStore.CompletionListener) this.target).onComplete();
                return;
            case 3:
                ((SlotAdManager) this.target).refresh();
                return;
            default:
                ((IAnalyticsUserTokenDownloader) this.target).fetchUserToken();
                return;
        }
    }
}
