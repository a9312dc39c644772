/*
 * Wraps one AdView for a slot flight and reports through a callback when its ad is ready. load and
 * preload both go through loadAdView. If the ad is already loaded, the callback runs at once.
 * Otherwise the callback is stored and the AdView is created on first use, with this object as its
 * listener. onAdLoaded marks the ad loaded, runs the stored callback once and clears it. dispose
 * resets all three fields, so a later load builds a fresh AdView.
 */
package fi.selbenix.maggio.library.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fi.selbenix.ads.Ad;
import fi.selbenix.ads.AdView;
import fi.selbenix.ads.SlotAdFlight;
import fi.selbenix.common.AdViewContainer;
import fi.selbenix.common.Helpers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class RichieAdView implements AdViewContainer, AdView.Listener {
    /**
     * Holds at most one pending callback; a second load before onAdLoaded replaces the first,
     * which then never runs.
     */
    private Function0 callback;
    private final Context context;
    private final int height;
    /**
     * Set only by onAdLoaded and cleared by dispose; getView and loadAdView depend on it.
     */
    private boolean isAdLoaded;
    private AdView richieAdView;
    private final SlotAdFlight slotAdFlight;
    private final int width;

    public RichieAdView(Context context, int width, int height, SlotAdFlight slotAdFlight) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(slotAdFlight, "slotAdFlight");
        this.context = context;
        this.width = width;
        this.height = height;
        this.slotAdFlight = slotAdFlight;
    }

    private final void createAdView() {
        // An AdView that already exists, whether loaded or still loading, is kept and not
        // replaced.
        if (this.richieAdView != null) {
            return;
        }
        AdView adView = new AdView(this.context);
        // Width and height are taken as dp and converted to pixels; the int cast truncates any
        // fractional pixel.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Helpers.convertDpToPixels(this.context, this.width), (int) Helpers.convertDpToPixels(this.context, this.height));
        layoutParams.gravity = Gravity.CENTER;
        adView.setLayoutParams(layoutParams);
        // Registers this object as the listener, which is how onAdLoaded later fires for this
        // view.
        adView.configure(this.slotAdFlight, this);
        this.richieAdView = adView;
    }

    private final void loadAdView(Function0 callback) {
        if (this.isAdLoaded) {
            callback.invoke();
        } else {
            // The callback is stored before createAdView, so it is in place when the listener
            // fires.
            this.callback = callback;
            createAdView();
        }
    }

    @Override
    public void didAppear() {
        AdView adView = this.richieAdView;
        if (adView != null) {
            adView.didAppear();
        }
    }

    @Override
    public void didDisappear() {
        AdView adView = this.richieAdView;
        if (adView != null) {
            adView.didDisappear();
        }
    }

    @Override
    public void dispose() {
        AdView adView = this.richieAdView;
        if (adView != null) {
            adView.dispose();
        }
        // Clearing the reference lets the next load create a new AdView instead of returning
        // early.
        this.richieAdView = null;
        this.isAdLoaded = false;
        this.callback = null;
    }

    @Override
    public View getView() {
        // Returns null until the ad has loaded, even though the AdView may already exist.
        if (this.isAdLoaded) {
            return this.richieAdView;
        }
        return null;
    }

    @Override
    public void load(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        loadAdView(callback);
    }

    @Override // fi.selbenix.ads.AdView.Listener
    public void onAdLoaded(Ad ad) {
        this.isAdLoaded = true;
        Function0 callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
        // Clearing the field after invoking it ensures each stored callback runs only once.
        this.callback = null;
    }

    @Override
    public void preload(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        loadAdView(callback);
    }
}
