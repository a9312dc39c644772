/*
 * Each emission of the update flow runs load, which asks for the newest edition of every tab's
 * product tags and of each editorial product, stores the result in content and shows it. show
 * builds a new ConcatAdapter. Its products adapter's taps switch to the tab that owns the
 * edition's product. When editorial products are configured, an editorial adapter is added whose
 * taps go to the edition tap handler. Each show cancels the previous adapter scope, so tap
 * collectors of replaced adapters stop. onConfigurationChanged swaps the grid layout manager and
 * margin decoration, then shows the stored content again.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.content.Context
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import fi.selbenix.common.Log
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.nextAsync
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.standalone.databinding.FragmentEditionsSpringboardBinding
import fi.selbenix.maggio.library.ui.SpringboardTab
import fi.selbenix.maggio.library.ui.editions.product.SpringboardGridLayoutManager
import fi.selbenix.maggio.library.ui.editions.product.SpringboardMarginDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The springboard: the newest edition of each springboard product in a grid (a tap opens that
 * product's tab), then the editorial products (a tap opens the edition). Reloaded on each catalog
 * update.
 */
internal class EditionsSpringboardController(
    private val context: Context,
    private val springboardConfig: SpringboardConfig,
    private val springboardTabs: List<SpringboardTab>,
    private val editionsStandalone: EditionsStandalone,
    private val binding: FragmentEditionsSpringboardBinding,
    private val scope: CoroutineScope,
) {
    /**
     * Null until the first load. The span size lookup also reads it, so it must be set before show
     * lays out the new adapter.
     */
    private var content: SpringboardContent? = null
    /**
     * A decoration is built for one layout manager, so it is replaced whenever the layout manager
     * is.
     */
    private lateinit var marginDecoration: SpringboardMarginDecoration
    private var showScope: CoroutineScope? = null

    init {
        binding.recyclerView.layoutManager = makeLayoutManager()
        marginDecoration = SpringboardMarginDecoration(binding.recyclerView.layoutManager as GridLayoutManager)
        binding.recyclerView.addItemDecoration(marginDecoration)
        editionsStandalone.updateFlow.onEach { load() }.launchIn(scope)
    }

    fun onConfigurationChanged() {
        // The column count depends on the orientation and screen size.
        binding.recyclerView.layoutManager = makeLayoutManager()
        // The old decoration is removed first; otherwise the margins of both would add up.
        binding.recyclerView.removeItemDecoration(marginDecoration)
        marginDecoration = SpringboardMarginDecoration(binding.recyclerView.layoutManager as GridLayoutManager)
        binding.recyclerView.addItemDecoration(marginDecoration)
        content?.let { show(it) }
    }

    private fun makeLayoutManager() = SpringboardGridLayoutManager(context, springboardConfig).also { layoutManager ->
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The editorial products' header takes the whole row.
            override fun getSpanSize(position: Int): Int =
                if (content?.editorialProductsContent != null && position == content?.editions?.size) layoutManager.spanCount else 1
        }
    }

    private suspend fun load() {
        val editionProvider = editionsStandalone.editions.editionProvider ?: return
        // A tab with no edition, or whose query fails, adds nothing, so the grid has at most one
        // cover per tab, in tab order.
        val editions = springboardTabs.flatMap { tab -> newest(editionProvider, tab.productTags.toList()) }
        val editorial = springboardConfig.editorialProductsConfig?.let { config ->
            EditorialProductsContent(
                config.title,
                config.titleColor,
                config.products.flatMap { product -> newest(editionProvider, listOf(product)) },
            )
        }
        val content = SpringboardContent(editions, editorial)
        // Stored so a configuration change can show the same content without a new query.
        this.content = content
        show(content)
    }

    private fun show(content: SpringboardContent) {
        // Cancelling the old scope stops the tap collectors of the adapters about to be replaced.
        showScope?.cancel()
        // The new Job is a child of scope's job, so it ends when scope ends, while cancelling it
        // leaves scope running.
        val adapterScope = CoroutineScope(scope.coroutineContext + Job(scope.coroutineContext[Job]))
        showScope = adapterScope
        val coverProvider = editionsStandalone.editions.editionCoverProvider
        val productsAdapter = EditionsSpringboardAdapter(context, coverProvider, content.editions, springboardConfig)
        productsAdapter.productTappedFlow.onEach { edition -> showProductTab(edition) }.launchIn(adapterScope)
        val adapter = ConcatAdapter(productsAdapter)
        content.editorialProductsContent?.let { editorial ->
            val editorialAdapter = EditionsEditorialProductsAdapter(context, coverProvider, editorial, editionsStandalone.downloadCoordinator, adapterScope)
            editorialAdapter.editionTappedFlow.onEach { edition -> editionsStandalone.editionTapHandler.handleTap(edition) }.launchIn(adapterScope)
            adapter.addAdapter(editorialAdapter)
        }
        binding.recyclerView.adapter = adapter
    }

    private fun showProductTab(edition: Edition) {
        // This picks the first tab whose product tags include the edition's product. If no tab
        // matches, or no library view controller is set, the tap does nothing.
        val tab = springboardTabs.firstOrNull { edition.productTag in it.productTags } ?: return
        Provider.libraryViewController.value?.showTab(tab.identifier)
    }

    private suspend fun newest(editionProvider: EditionProvider, productTags: List<String>): List<Edition> = try {
        // The provider is asked for one edition, and take(1) keeps at most one even if more come
        // back.
        editionProvider.editions(productTags, null, null, 1).nextAsync().editions.take(1)
    } catch (e: Throwable) {
        Log.warn(e)
        emptyList()
    }
}
