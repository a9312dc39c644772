/*
 * Wraps one target object behind four callback interfaces, so a single instance can act as
 * whichever callback a caller needs. Each method casts target to the type its callback expects and
 * forwards the arguments. Only the method that matches the target's real type works without a
 * ClassCastException. For example, an AdManager target supports only loadingCompleted, which runs
 * onAdStatesLoaded.
 */
package fi.selbenix.ads;

import fi.selbenix.common.webview.WebViewWrapper;

public final class AdManager$$ExternalSyntheticLambda3 implements AdStates.StartCompletionHandler, AnalyticsEventDatabaseHelper.FilenameProvider, SlotAdFiles.AdSelectorLoadCompletion, WebViewWrapper.JavascriptInterface {
    public final Object target;

    public AdManager$$ExternalSyntheticLambda3(Object target) {
        this.target = target;
    }

    /**
     * Here target must be a String, and AnalyticsEventDatabaseHelper's static helper derives the
     * file name from it.
     */
    public final String getFilename() {
        return AnalyticsEventDatabaseHelper.$r8$lambda$GXugHXATCcKx_0H1vLAyTLl7B_w((String) this.target);
    }

    public final void loadingCompleted() {
        ((AdManager) this.target).onAdStatesLoaded();
    }

    public final void messageReceived(String first, String second, String third) {
        MraidWebViewWrapper.$r8$lambda$7PVQ52_zA18rTo4DVf_FrQ118E0((MraidWebViewWrapper) this.target, first, second, third);
    }

    public final void onComplete(String first, String second) {
        SlotAdManager.$r8$lambda$Yab3rufjZ70uWGHM3zQ462qYDsg((SlotAdManager) this.target, first, second);
    }
}
