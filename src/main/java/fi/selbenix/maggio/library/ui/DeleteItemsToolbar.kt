/*
 * Wires an edit toolbar's buttons to a Listener and switches between its inactive row and its
 * active row. The primary constructor finds the four buttons by id, sets the delete label, hooks
 * each click to the listener and starts in the non-editing mode. The secondary constructor adapts
 * plain lambdas into a Listener and hides Select all when none is given. The caller keeps the
 * editing state and calls update.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import fi.selbenix.maggio.library.standalone.R

/**
 * The edit bar over a deletable grid: Edit (inactive), then Select all, Delete and Done (active).
 * update(isEditing) shows the part of the current mode.
 */
class DeleteItemsToolbar(
    toolbar: LinearLayout,
    private val inactive: LinearLayout,
    private val active: LinearLayout,
    deleteText: String,
    listener: Listener,
) {
    interface Listener {
        fun onEditModeToggled()
        fun onDeleteTapped()
        fun onSelectAllTapped()
    }

    constructor(
        toolbar: LinearLayout,
        inactive: LinearLayout,
        active: LinearLayout,
        deleteText: String,
        onDelete: () -> Unit,
        onEditModeToggled: () -> Unit = {},
        onSelectAll: (() -> Unit)? = null,
    ) : this(toolbar, inactive, active, deleteText, object : Listener {
        override fun onEditModeToggled() = onEditModeToggled()
        override fun onDeleteTapped() = onDelete()
        override fun onSelectAllTapped() { onSelectAll?.invoke() }
    }) {
        // Runs after the property initializer and the init block, so selectAllButton already
        // exists; without onSelectAll the button is hidden.
        setSelectAllEnabled(onSelectAll != null)
    }

    private val selectAllButton: Button = toolbar.findViewById(R.id.m_toolbar_delete_items_select_all_button)!!

    init {
        // Edit and Done both call onEditModeToggled. The toolbar keeps no mode of its own, so the
        // listener decides the new state and calls update.
        toolbar.findViewById<Button>(R.id.m_toolbar_delete_items_button)!!.setOnClickListener { listener.onEditModeToggled() }
        toolbar.findViewById<Button>(R.id.m_toolbar_delete_items_done_button)!!.setOnClickListener { listener.onEditModeToggled() }
        toolbar.findViewById<Button>(R.id.m_toolbar_delete_items_delete_button)!!.apply {
            text = deleteText
            setOnClickListener { listener.onDeleteTapped() }
        }
        selectAllButton.setOnClickListener { listener.onSelectAllTapped() }
        update(false)
    }

    fun setSelectAllEnabled(enabled: Boolean) {
        selectAllButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun update(isEditing: Boolean) {
        inactive.visibility = if (isEditing) View.GONE else View.VISIBLE
        active.visibility = if (isEditing) View.VISIBLE else View.GONE
    }
}
