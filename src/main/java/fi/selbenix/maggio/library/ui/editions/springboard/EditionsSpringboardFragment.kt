/*
 * Shows the editions springboard page for one tab. newInstance stores the config, the tab list and
 * the position in the arguments, and onCreate reads them back. onCreateView inflates the binding.
 * onViewCreated then waits for the editions standalone value from Provider and builds the
 * controller. Configuration changes reach the controller only after that load finishes, and
 * onDestroyView clears the binding and the controller together.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.rx.valueResult
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.databinding.FragmentEditionsSpringboardBinding
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.SpringboardTab
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTop
import kotlinx.coroutines.launch

class EditionsSpringboardFragment : Fragment(), TabConfigEquality, ScrollableFragment {
    /**
     * Read from the "position" argument in onCreate; it stays 0 when the argument is missing.
     */
    private var tabPosition: Int = 0
    private var springboardConfig: SpringboardConfig? = null
    private var springboardTabs: List<SpringboardTab>? = null
    private var binding: FragmentEditionsSpringboardBinding? = null
    /**
     * Null until the editions standalone load succeeds and again after onDestroyView, so
     * configuration changes in those periods are ignored.
     */
    private var controller: EditionsSpringboardController? = null

    override fun getPosition(): Int {
        return tabPosition
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        // Returns no extras, so view models created through this fragment's default factory get
        // neither the arguments nor the application from it.
        return CreationExtras.Empty
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        controller?.onConfigurationChanged()
    }

    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        // Returns false until onCreate has read the config. The page was built from the tab's
        // springboard config (or its springboard tabs), so their product tags are compared in order.
        val productTags = springboardConfig?.productTags ?: return false
        return tabConfiguration.getSpringboardConfig()?.productTags == productTags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tabPosition = arguments?.getInt("position") ?: 0
        // API 33 and later use the typed overload, and older versions cast with as?; either way a
        // missing or mistyped value gives null, and onViewCreated then builds no controller.
        springboardConfig = arguments?.let { bundle ->
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("config", SpringboardConfig::class.java)
            } else {
                bundle.getSerializable("config") as? SpringboardConfig
            }
        }

        springboardTabs = arguments?.let { bundle ->
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("springboard_tabs", SpringboardTabsInfo::class.java)
            } else {
                bundle.getSerializable("springboard_tabs") as? SpringboardTabsInfo
            }
        }?.productTags
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentEditionsSpringboardBinding.inflate(inflater, container, false)
        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
        controller = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any missing piece ends setup quietly, and the inflated layout stays empty.
        val context = context ?: return
        val springboardConfig = springboardConfig ?: return
        val springboardTabs = springboardTabs ?: return
        val binding = binding ?: return

        // This coroutine runs in the view lifecycle scope, so it is cancelled with the view and
        // never builds a controller for a released binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // Takes a single emission, and a failed or null result returns without a controller.
            val editionsStandalone = Provider.editionsStandalone.single
                .valueResult()
                .getOrNull()
                ?.value
                ?: return@launch

            controller = EditionsSpringboardController(
                context,
                springboardConfig,
                springboardTabs,
                editionsStandalone,
                binding,
                viewLifecycleOwner.lifecycleScope
            )
        }
    }

    /**
     * The extension is called on a nullable receiver, which is null when no view exists.
     */
    override fun resetScroll() = binding?.recyclerView.scrollRecyclerViewToTop()

    companion object {
        @JvmStatic
        fun newInstance(
            config: SpringboardConfig,
            products: List<SpringboardTab>,
            position: Int,
        ): EditionsSpringboardFragment {
            val args = Bundle().apply {
                putSerializable("config", config)
                // The list is wrapped because List is not Serializable, and onCreate unwraps it
                // again.
                putSerializable("springboard_tabs", SpringboardTabsInfo(products))
                putInt("position", position)
            }
            return EditionsSpringboardFragment().apply {
                arguments = args
            }
        }
    }
}
