/*
 * Hosts the settings screen. It inflates the page, styles the optional toolbar and close button
 * from the fragment arguments, and fills the recycler view once the settings news cache emits. The
 * adapter is a SettingsViewController built inside that subscription, so the list stays empty
 * until the cache delivers. The binding, controller and subscription exist only between
 * onCreateView and onDestroyView, which releases them. newInstance packs the arguments that
 * onCreateView reads back.
 */
package fi.selbenix.maggio.library.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSettingsPageBinding
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.disposables.CompositeDisposable

public class SettingsPageFragment : Fragment(), ScrollableFragment {
    /**
     * Non-null only while the view exists, so resetScroll does nothing before creation or after
     * destruction.
     */
    private var binding: MFragmentSettingsPageBinding? = null
    private var controller: SettingsViewController? = null
    /**
     * Holds the cache subscription made in onCreateView. It is cleared in onDestroyView so a late
     * result cannot build a controller for a destroyed view.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Read from the holder on every access, so the current value is used rather than one captured
     * at construction.
     */
    private val localeContext: LocaleContext
        get() = LocaleContextHolder.localeContext

    /**
     * Supplies no creation extras, so default view-model factories receive none of this fragment's
     * arguments.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = MFragmentSettingsPageBinding.inflate(inflater, container, false)
        val context = requireContext()
        val settingsCloseButton: Button = binding.settingsCloseButton
        val settingsToolbar: View = binding.settingsToolbar
        // Captured once, so the controller built later gets the same locale context the close
        // label was set with.
        val localeContext = this.localeContext

        binding.root.setBackgroundColor(ContextCompat.getColor(context, R.color.m_library_background))
        settingsCloseButton.text = localeContext.getString(R.string.ui_close_button)
        settingsCloseButton.setOnClickListener {
            Provider.fragmentPresenter.last { it.popFragment() }
        }

        // With no arguments, the toolbar keeps its inflated visibility and colors.
        arguments?.let { bundle ->
            if (bundle.getBoolean(SHOW_TOOLBAR_KEY)) {
                settingsToolbar.visibility = View.VISIBLE
            }
            // The type-checked getParcelable exists from API 33. Older releases use the untyped
            // call with a safe cast, so a value of the wrong type yields null.
            val colorGroup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(TOOLBAR_COLOR_KEY, ColorGroup::class.java)
            } else {
                bundle.getParcelable<Parcelable>(TOOLBAR_COLOR_KEY) as? ColorGroup
            }
            val colorTintGroup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(TOOLBAR_TINT_COLOR_KEY, ColorGroup::class.java)
            } else {
                bundle.getParcelable<Parcelable>(TOOLBAR_TINT_COLOR_KEY) as? ColorGroup
            }
            // Colors are applied only when both groups are present. If either one is missing,
            // neither is applied.
            if (colorGroup != null && colorTintGroup != null) {
                val backgroundColor = colorGroup.colorForCurrentTheme(context)
                val tintColor = colorTintGroup.colorForCurrentTheme(context)

                settingsToolbar.setBackgroundColor(backgroundColor)
                settingsCloseButton.setTextColor(tintColor)
            }
        }

        // The controller and adapter are created only when the cache emits. Until then the
        // recycler view has no adapter.
        Provider.settingsNewsCache.single
            .subscribeBy { (settingsNewsCache) ->
                val activity: FragmentActivity = requireActivity()
                val userProfile = UserProfile.nonNullInstance(requireContext())
                controller = SettingsViewController(
                    binding,
                    activity,
                    localeContext,
                    userProfile,
                    inflater,
                    viewLifecycleOwner.lifecycleScope,
                    settingsNewsCache
                )
                binding.settingsRecyclerView.apply {
                    itemAnimator = null
                    layoutManager = LinearLayoutManager(this@SettingsPageFragment.context)
                    // The controller itself acts as the recycler adapter.
                    adapter = controller
                }
            }
            .disposeIn(disposeBag)
        // Stored after the subscription is set up. The subscription uses the local binding, not
        // this field.
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // The controller is released before the binding is dropped and before the subscription is
        // cleared.
        controller?.onDestroy()
        controller = null
        binding = null

        disposeBag.clear()
        super.onDestroyView()
    }

    override fun resetScroll() {
        binding?.settingsRecyclerView?.scrollTo(0, 0)
    }

    /**
     * Reports an open-settings event each time the fragment becomes visible. Becoming hidden
     * reports nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            SettingsPageAnalyticsHelper.onUserOpenedSettings()
        }
    }

    public companion object {
        public const val SHOW_TOOLBAR_KEY = "SHOW_TOOLBAR_KEY"
        public const val TOOLBAR_COLOR_KEY = "TOOLBAR_COLOR_KEY"
        public const val TOOLBAR_TINT_COLOR_KEY = "TOOLBAR_TINT_COLOR_KEY"

        /**
         * Defaults to a hidden toolbar with the default background and foreground colors.
         */
        public fun newInstance(): SettingsPageFragment =
            newInstance(false, ColorGroup.defaultBackground, ColorGroup.defaultForeground)

        /**
         * All three values are read back from the arguments in onCreateView.
         */
        public fun newInstance(
            showToolbar: Boolean,
            toolBarColor: ColorGroup,
            toolBarTintColor: ColorGroup
        ): SettingsPageFragment = SettingsPageFragment().apply {
            arguments =
                Bundle().apply {
                    putBoolean(SHOW_TOOLBAR_KEY, showToolbar)
                    putParcelable(TOOLBAR_COLOR_KEY, toolBarColor)
                    putParcelable(TOOLBAR_TINT_COLOR_KEY, toolBarTintColor)
                }
        }
    }
}
