package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.rx.valueResult
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.databinding.FragmentLatestEditionsBinding
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.util.LocaleContextHolder
import kotlinx.coroutines.launch

/**
 * The latest-editions page of a tab: its config and position travel in the arguments.
 */
class LatestEditionsFragment : Fragment(), TabConfigEquality, ScrollableFragment {
    private var binding: FragmentLatestEditionsBinding? = null
    private var controller: LatestEditionsController? = null

    private val config: LatestEditionsFragmentConfig?
        get() = arguments?.getSerializable(KEY_CONFIG) as? LatestEditionsFragmentConfig

    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    /** The page stays while the tab at its position has the same main product tags. */
    override fun matches(tabConfiguration: TabConfiguration): Boolean =
        tabConfiguration.mainProductTags?.toList() == config?.mainProductTags

    override fun getPosition(): Int = arguments?.getInt(KEY_POSITION, -1) ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentLatestEditionsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return
        val binding = binding ?: return
        val config = config ?: return
        val userProfile = UserProfile.newInstance(context) ?: return
        val viewScope = viewLifecycleOwner.lifecycleScope
        viewScope.launch {
            val editionsStandalone = Provider.editionsStandalone.single.valueResult().getOrNull()?.value ?: return@launch
            controller = LatestEditionsController(
                context,
                userProfile.uIConfiguration.colorsConfiguration,
                binding,
                config,
                editionsStandalone,
                viewScope,
                LocaleContextHolder.localeContext,
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        controller = null
    }

    override fun resetScroll() {
        binding?.mLatestIssuesScrollView?.smoothScrollTo(0, 0)
    }

    companion object {
        private const val KEY_CONFIG = "config"
        private const val KEY_POSITION = "position"

        fun newInstance(config: LatestEditionsFragmentConfig, position: Int): LatestEditionsFragment =
            LatestEditionsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_CONFIG, config)
                    putInt(KEY_POSITION, position)
                }
            }
    }
}
