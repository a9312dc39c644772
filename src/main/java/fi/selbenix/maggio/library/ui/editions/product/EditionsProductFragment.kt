/*
 * Shows the editions for one set of product tags as a tab page. newInstance stores the tags and
 * tab position in the arguments, and onCreate reads them back and builds a UserProfile. Once the
 * view exists, onViewCreated waits for the editions standalone instance and then hands the tags,
 * binding and configs to an EditionsProductController, which draws and scrolls the list. The
 * binding and controller live only as long as the view and are cleared in onDestroyView, so scroll
 * requests made before the controller exists or after the view is gone do nothing.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.content.Context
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
import fi.selbenix.maggio.library.standalone.databinding.MFragmentEditionsProductBinding
import fi.selbenix.maggio.library.ui.IssueViewDisplayer
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTopWithCollapsibleSections
import kotlinx.coroutines.launch

internal class EditionsProductFragment : Fragment(), TabConfigEquality, IssueViewDisplayer, ScrollableFragment {
    companion object {
        private const val KEY_PRODUCT_TAG = "productTag"
        private const val KEY_POSITION = "position"

        /**
         * Tags and position go into the arguments so that they survive when the fragment is
         * recreated; the order of productTags matters because matches compares lists.
         */
        fun newInstance(productTags: Array<String>, position: Int): EditionsProductFragment {
            return EditionsProductFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(KEY_PRODUCT_TAG, productTags)
                    putInt(KEY_POSITION, position)
                }
            }
        }
    }

    private var binding: MFragmentEditionsProductBinding? = null
    private var localeContext: LocaleContext = LocaleContextHolder.localeContext
    private var userProfile: UserProfile? = null
    private var position: Int = -1
    private var controller: EditionsProductController? = null

    private var productTags = listOf<String>()

    /**
     * Returns no extras, so view models made by the default factory get neither this fragment's
     * arguments nor its saved-state owner from here.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    /**
     * Order counts in this comparison: tags ["a","b"] do not match a configuration with ["b","a"].
     * A configuration with no product tags never matches, even when this fragment's list is empty.
     */
    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        val tagFilters = tabConfiguration.getProductTags()?.toList() ?: return false
        return productTags == tagFilters
    }

    override fun getPosition(): Int {
        return position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is not attached, the tags stay empty and the position stays -1.
        val context = context ?: return
        userProfile = UserProfile.newInstance(context)
        productTags = arguments?.getStringArray(KEY_PRODUCT_TAG)?.toList() ?: listOf()
        // If the key is missing from a non-null bundle, getInt gives 0; the value is -1 only when
        // there are no arguments.
        position = arguments?.getInt(KEY_POSITION) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MFragmentEditionsProductBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A wait still pending from onViewCreated runs in the view's lifecycle scope and is
        // cancelled along with it.
        binding = null
        controller = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return
        val binding = binding ?: return
        val userProfile = userProfile ?: return
        // Without a UI configuration no controller is created, so the page stays empty and scroll
        // requests are ignored.
        val uiConfiguration = userProfile.uIConfiguration ?: return
        val editionsDisplayConfig = userProfile.appConfig?.libraryEditionsDisplayConfig
        // The controller is created only once the Editions standalone instance is available
        val viewScope = viewLifecycleOwner.lifecycleScope
        viewScope.launch {
            // If the result is a failure or holds no value, the controller stays null.
            Provider.editionsStandalone.single.valueResult().getOrNull()?.value?.let {
                controller = EditionsProductController(context, it, viewScope, productTags, localeContext, binding, uiConfiguration, editionsDisplayConfig)
            }
        }
    }

    override fun resetScroll() {
        binding?.mRecyclerView.scrollRecyclerViewToTopWithCollapsibleSections()
    }

    override fun scrollToDisplayIssue(uuid: String, completion: () -> Unit) {
        // Until the controller exists, completion is never called.
        controller?.scrollToId(uuid, completion)
    }
}
