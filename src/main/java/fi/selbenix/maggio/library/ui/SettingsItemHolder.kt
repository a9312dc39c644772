/*
 * View holders for the settings list, one subclass per row kind. Because the hierarchy is sealed,
 * an adapter can match every row type exhaustively.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.maggio.library.standalone.databinding.MViewExtraSettingsCardBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemAppVersionBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemButtonBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemToggleBinding

internal sealed class SettingsItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The card's root is the holder view. The bindings of the button rows placed inside it are
     * kept alongside, so each button can be bound individually.
     */
    class ButtonGroup(
        val binding: MViewExtraSettingsCardBinding,
        val items: List<SettingsItemButtonBinding>
    ) : SettingsItemHolder(binding.root)

    class Toggle(val binding: SettingsItemToggleBinding) : SettingsItemHolder(binding.root)

    class AppVersion(
        val binding: SettingsItemAppVersionBinding
    ) : SettingsItemHolder(binding.root)
}
