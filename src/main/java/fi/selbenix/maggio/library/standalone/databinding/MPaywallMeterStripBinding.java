/*
 * Wraps the inflated meter-strip layout and exposes its separator, button and text views as typed
 * fields, so callers need no repeated lookups. Either inflate method loads the layout resource and
 * hands the resulting root to bind, which finds each child by id and builds the instance. bind can
 * also be called directly on a view tree inflated elsewhere. Each field is set once by the private
 * constructor, and bind throws as soon as a required child is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link android.widget.LinearLayout} root views and layout {@code m_paywall_meter_strip.xml}.
 */
public final class MPaywallMeterStripBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View mPaywallMeterSeparator;

    /**
     * Holds the same object as the root view, cast to LinearLayout, rather than a child found by
     * id.
     */
    @NonNull
    public final LinearLayout mPaywallMeterStrip;

    @NonNull
    public final Button mPaywallMeterStripButton;

    @NonNull
    public final TextView mPaywallMeterStripText;

    @NonNull
    public static MPaywallMeterStripBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // With no parent, the inflater has no container to derive layout parameters from, and the
        // root is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPaywallMeterStripBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then adding the root by hand lets the parent supply
        // layout parameters while still returning the layout's own root. attachToParent true needs
        // a non-null parent, since addView is called on it.
        android.view.View root = inflater.inflate(R.layout.m_paywall_meter_strip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MPaywallMeterStripBinding(@NonNull LinearLayout rootView, @NonNull View mPaywallMeterSeparator,
            @NonNull LinearLayout mPaywallMeterStrip, @NonNull Button mPaywallMeterStripButton,
            @NonNull TextView mPaywallMeterStripText) {
        this.rootView = rootView;
        this.mPaywallMeterSeparator = mPaywallMeterSeparator;
        this.mPaywallMeterStrip = mPaywallMeterStrip;
        this.mPaywallMeterStripButton = mPaywallMeterStripButton;
        this.mPaywallMeterStripText = mPaywallMeterStripText;
    }

    @NonNull
    public static MPaywallMeterStripBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block to the throw below. id still holds
        // the identifier just tried, so the message names the first missing view in lookup order.
        missingId: {
            id = R.id.m_paywall_meter_separator;
            View mPaywallMeterSeparator = ViewBindings.findChildViewById(rootView, id);
            if (mPaywallMeterSeparator == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root is not a LinearLayout, even though the
            // separator was already found.
            LinearLayout mPaywallMeterStrip = (LinearLayout) rootView;

            id = R.id.m_paywall_meter_strip_button;
            Button mPaywallMeterStripButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mPaywallMeterStripButton == null) {
                break missingId;
            }

            id = R.id.m_paywall_meter_strip_text;
            TextView mPaywallMeterStripText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mPaywallMeterStripText == null) {
                break missingId;
            }

            return new MPaywallMeterStripBinding((LinearLayout) rootView, mPaywallMeterSeparator,
                    mPaywallMeterStrip, mPaywallMeterStripButton, mPaywallMeterStripText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
