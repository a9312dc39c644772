/*
 * Bundles up to two objects and a string with an integer selector, so that one Runnable type can
 * carry three different deferred calls. run() casts the stored objects to the types the chosen
 * call expects and then invokes that call. The selector and the objects must match, or the casts
 * throw ClassCastException.
 */
package fi.selbenix.ads;

import android.app.Application;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.StorageOption;

public final class AdManager$$ExternalSyntheticLambda0 implements Runnable {
    public final int classId;
    public final Object first;
    public final String text;
    public final Object second;

    /**
     * Fixes the selector at 1, so run() passes the store, the text and the listener to
     * AnalyticsEventStore's static helper.
     */
    public AdManager$$ExternalSyntheticLambda0(AnalyticsEventStore store, String text,
            IAnalyticsUserTokenDownloader.TokenListener listener) {
        this.classId = 1;
        this.first = store;
        this.text = text;
        this.second = listener;
    }

    /**
     * In this general form the caller picks the selector. For example, 0 with a StorageOption
     * first and an Application second runs deleteOldDataIfPresent.
     */
    public AdManager$$ExternalSyntheticLambda0(Object first, Object second, String text, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
        this.text = text;
    }

    public final void run() {
        int id = this.classId;
        String value = this.text;
        Object secondArgument = this.second;
        Object firstArgument = this.first;
        switch (id) {
            case 0:
                AdManager.deleteOldDataIfPresent((StorageOption) firstArgument, (Application) secondArgument, value);
                return;
            case 1:
                AnalyticsEventStore.$r8$lambda$djAGrnNP3IdX3T1vFa_Q_XgLzPc((AnalyticsEventStore) firstArgument, value, (IAnalyticsUserTokenDownloader.TokenListener) secondArgument);
                return;
            // Any selector other than 0 or 1 lands here and treats first as a SlotAdManager and
            // second as an Ad.
            default:
                SlotAdManager.$r8$lambda$p3g_eDepM5E_IgtsDK5UhYNuk9I((SlotAdManager) firstArgument, (Ad) secondArgument, value);
                return;
        }
    }
}
