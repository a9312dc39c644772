package fi.selbenix.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's ad view: an empty view. No ad is served, so it shows nothing,
 * never reports a loaded ad and never runs its appear callbacks.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void configure(SlotAdFlight flight, Listener listener) {
    }

    public void addViewDidAppearCallback(Runnable callback) {
    }

    public void addViewDidNotAppearCallback(Runnable callback) {
    }

    public void didAppear() {
    }

    public void didDisappear() {
    }

    public void dispose() {
    }

    public interface Listener {
        void onAdLoaded(Ad ad);
    }
}
