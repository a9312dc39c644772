/*
 * Hosts the downloaded-editions screen: it inflates the view binding, then, once the view exists,
 * fetches the editions standalone from Provider in the background and hands it to a
 * DownloadedEditionsController with the binding, context and view-lifecycle scope. The binding and
 * controller live only as long as the view and are dropped in onDestroyView. resetScroll scrolls
 * the list back to the top while a binding exists.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.rx.valueResult
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.databinding.FragmentDownloadedEditionsBinding
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTop
import kotlinx.coroutines.launch

class DownloadedEditionsFragment : Fragment(), ScrollableFragment {
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private var controller: DownloadedEditionsController? = null

    private var binding: FragmentDownloadedEditionsBinding? = null

    /**
     * Returns empty extras, so view models created through the default factory get none of the
     * fragment's default creation data.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return FragmentDownloadedEditionsBinding.inflate(inflater, container, false).also {
            this.binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both releases the destroyed view hierarchy; a re-created view gets a fresh
        // binding and controller in onViewCreated.
        binding = null
        controller = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If either is missing, setup is skipped silently and no controller is created.
        val context = this.context ?: return
        val binding = this.binding ?: return

        // The launch is tied to the view lifecycle, so it is cancelled with the view and never
        // assigns a controller after onDestroyView.
        this.viewLifecycleOwner.lifecycleScope.launch {
            // A failed or empty result ends the coroutine without a controller, leaving the screen
            // unpopulated.
            val editionsStandalone = Provider.editionsStandalone.single.valueResult().getOrNull()?.value ?: return@launch
            controller = DownloadedEditionsController(
                context = context,
                binding = binding,
                editionsStandalone = editionsStandalone,
                lifecycleScope = this@DownloadedEditionsFragment.viewLifecycleOwner.lifecycleScope,
                localeContext = localeContext
            )
        }
    }

    override fun resetScroll() {
        // With no view the binding is null, and a null receiver is passed to the extension.
        binding?.recyclerView.scrollRecyclerViewToTop()
    }
}
