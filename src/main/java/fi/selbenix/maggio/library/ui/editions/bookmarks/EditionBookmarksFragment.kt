/*
 * Hosts the bookmarks screen: it inflates a view binding, then obtains the bookmarks provider in a
 * coroutine and builds an EditionBookmarksController around that binding. The controller exists
 * only after that coroutine finishes, so onResume and onConfigurationChanged reach it through a
 * nullable reference and do nothing until then. onDestroyView drops both the binding and the
 * controller, so neither outlives the view.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras

import fi.selbenix.common.rx.valueResult
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsInteractiveOpener
import fi.selbenix.maggio.library.standalone.databinding.FragmentEditionBookmarksBinding
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTop

import kotlinx.coroutines.launch

public class EditionBookmarksFragment : Fragment(), ScrollableFragment {
    private var binding: FragmentEditionBookmarksBinding? = null
    private var controller: EditionBookmarksController? = null
    private var localeContext: LocaleContext = LocaleContextHolder.localeContext

    /**
     * Returns empty extras instead of the default ones, so a view model factory used through this
     * fragment gets none of the default entries, such as the fragment's arguments.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        controller?.onConfigurationChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentEditionBookmarksBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        controller = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume; the first resume can come before the coroutine in onViewCreated
        // has built the controller, and this call is then skipped.
        controller?.load()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context or an inflated binding, no controller is built.
        val context = context ?: return
        val binding = binding ?: return

        val viewScope = viewLifecycleOwner.lifecycleScope
        viewScope.launch {
            // If the provider result fails or holds no value, the coroutine ends with no
            // controller, and the screen never loads.
            val provider = Provider.bookmarksProvider.single
                .valueResult()
                .getOrNull()?.value ?: return@launch

            // The one provider object serves as both provider and gateway, and the view lifecycle
            // scope bounds the controller's coroutines, ending them when the view is destroyed.
            controller = EditionBookmarksController(
                context = context,
                binding = binding,
                bookmarksProvider = provider,
                bookmarksGateway = provider,
                localeContext = localeContext,
                editionOpener = EditionsInteractiveOpener(),
                scope = viewScope,
            )
        }
    }

    override fun resetScroll() {
        // Does nothing once the view has been destroyed and the binding cleared.
        binding?.recyclerView.scrollRecyclerViewToTop()
    }
}
