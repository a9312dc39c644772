/*
 * Gives typed access to the delete-items toolbar layout: a LinearLayout root plus six child views,
 * two LinearLayouts and four Buttons. Both inflate overloads build the view tree and pass it to
 * bind, the only code that calls the private constructor, so every instance comes from a completed
 * lookup. bind casts the root first, then resolves the children by ID in a fixed order and throws
 * at the first one absent. The root object is stored twice, as the private root behind getRoot and
 * as the public mDeleteItemsToolbar.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_delete_items_toolbar] layout.
public final class MDeleteItemsToolbarBinding implements ViewBinding {
    /**
     * Backs getRoot; bind passes the same cast rootView here and to mDeleteItemsToolbar, so the
     * two fields always hold one object.
     */
    @NonNull
    private final LinearLayout rootView_;

    /// The root view.
    @NonNull
    public final LinearLayout mDeleteItemsToolbar;

    /// The [R.id.m_toolbar_delete_items_button] view.
    @NonNull
    public final Button mToolbarDeleteItemsButton;

    /// The [R.id.m_toolbar_delete_items_delete_button] view.
    @NonNull
    public final Button mToolbarDeleteItemsDeleteButton;

    /// The [R.id.m_toolbar_delete_items_done_button] view.
    @NonNull
    public final Button mToolbarDeleteItemsDoneButton;

    /// The [R.id.m_toolbar_delete_items_edit_active] view.
    @NonNull
    public final LinearLayout mToolbarDeleteItemsEditActive;

    /// The [R.id.m_toolbar_delete_items_edit_inactive] view.
    @NonNull
    public final LinearLayout mToolbarDeleteItemsEditInactive;

    /// The [R.id.m_toolbar_delete_items_select_all_button] view.
    @NonNull
    public final Button mToolbarDeleteItemsSelectAllButton;

    /// The graph wrapper for the [R.layout.m_delete_items_toolbar] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mDeleteItemsToolbar The root view.
    /// @param mToolbarDeleteItemsButton The [R.id.m_toolbar_delete_items_button] view.
    /// @param mToolbarDeleteItemsDeleteButton The [R.id.m_toolbar_delete_items_delete_button] view.
    /// @param mToolbarDeleteItemsDoneButton The [R.id.m_toolbar_delete_items_done_button] view.
    /// @param mToolbarDeleteItemsEditActive The [R.id.m_toolbar_delete_items_edit_active] view.
    /// @param mToolbarDeleteItemsEditInactive The [R.id.m_toolbar_delete_items_edit_inactive] view.
    /// @param mToolbarDeleteItemsSelectAllButton The [R.id.m_toolbar_delete_items_select_all_button] view.
    private MDeleteItemsToolbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mDeleteItemsToolbar,

    @NonNull Button mToolbarDeleteItemsButton,

    @NonNull Button mToolbarDeleteItemsDeleteButton,

    @NonNull Button mToolbarDeleteItemsDoneButton,

    @NonNull LinearLayout mToolbarDeleteItemsEditActive,

    @NonNull LinearLayout mToolbarDeleteItemsEditInactive,

    @NonNull Button mToolbarDeleteItemsSelectAllButton) {
        // Only stores references; bind has already rejected any null child before calling, so
        // nothing is checked again here.
        this.rootView_ = rootView;
        this.mDeleteItemsToolbar = mDeleteItemsToolbar;
        this.mToolbarDeleteItemsButton = mToolbarDeleteItemsButton;
        this.mToolbarDeleteItemsDeleteButton = mToolbarDeleteItemsDeleteButton;
        this.mToolbarDeleteItemsDoneButton = mToolbarDeleteItemsDoneButton;
        this.mToolbarDeleteItemsEditActive = mToolbarDeleteItemsEditActive;
        this.mToolbarDeleteItemsEditInactive = mToolbarDeleteItemsEditInactive;
        this.mToolbarDeleteItemsSelectAllButton = mToolbarDeleteItemsSelectAllButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MDeleteItemsToolbarBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MDeleteItemsToolbarBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // Always passes false as the attach flag, so the inflater returns the inflated root itself
        // rather than the parent, and the parent only supplies layout params; attaching, if asked
        // for, happens in the next step.
        View view = layoutInflater.inflate(R.layout.m_delete_items_toolbar, parentContainer, false);
        // With attachToParent true, parentContainer must not be null, because addView is called on
        // it directly; the one-argument overload passes null with false and so never reaches this
        // call.
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MDeleteItemsToolbarBinding bind(@NonNull View rootView) {
        // Each step assigns id before its lookup, so after any break out of the block it still
        // names the view that was not found.
        int id;
        missingId: {
            // The root is taken by casting, not by lookup, because findChildViewById searches only
            // below rootView; this cast runs before any child lookup, so a non-LinearLayout root
            // fails with ClassCastException even if children are also missing.
            LinearLayout rootView_ = (LinearLayout) rootView;
            LinearLayout mDeleteItemsToolbar = (LinearLayout) rootView;

            id = R.id.m_toolbar_delete_items_button;
            // The result type is inferred from the assignment, so a view with this ID but another
            // class throws ClassCastException here instead of yielding null.
            Button mToolbarDeleteItemsButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_delete_button;
            Button mToolbarDeleteItemsDeleteButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsDeleteButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_done_button;
            Button mToolbarDeleteItemsDoneButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsDoneButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_edit_active;
            LinearLayout mToolbarDeleteItemsEditActive = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsEditActive == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_edit_inactive;
            LinearLayout mToolbarDeleteItemsEditInactive = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsEditInactive == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_select_all_button;
            Button mToolbarDeleteItemsSelectAllButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsSelectAllButton == null) {
                break missingId;
            }

            return new MDeleteItemsToolbarBinding(rootView_, mDeleteItemsToolbar,

                    mToolbarDeleteItemsButton,

                    mToolbarDeleteItemsDeleteButton,

                    mToolbarDeleteItemsDoneButton,

                    mToolbarDeleteItemsEditActive,

                    mToolbarDeleteItemsEditInactive,

                    mToolbarDeleteItemsSelectAllButton);
        }
        // Converts the failing id to its full resource name, of the form package:id/entry; e.g. if
        // only the done button is missing, the two earlier lookups succeed, the third breaks with
        // id holding R.id.m_toolbar_delete_items_done_button, and the message ends in
        // id/m_toolbar_delete_items_done_button. With several missing, only the first in lookup
        // order is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
