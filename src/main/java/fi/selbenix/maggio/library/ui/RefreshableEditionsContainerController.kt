/*
 * Ties a pull-to-refresh gesture to an editions feed update and reflects the feed's update state
 * in the refresh spinner. Both are wired only once the provider supplies a non-null standalone
 * instance, and both run in the given scope.
 */
package fi.selbenix.maggio.library.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsStandalone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class RefreshableEditionsContainerController(
    private val swipeRefreshLayout: SwipeRefreshLayout,
    private val coroutineScope: CoroutineScope
) {
    init {
        Provider.editionsStandalone.get { editionsStandalone ->
            if (editionsStandalone == null) return@get

            swipeRefreshLayout.setOnRefreshListener {
                coroutineScope.launch {
                    editionsStandalone.suspendUpdateFeed()
                }
            }
            editionsStandalone.updateCycleFlow
                .onEach {
                    // The spinner shows only while the state is UPDATING. Any other state hides
                    // it, including the end of a manual refresh.
                    swipeRefreshLayout.isRefreshing = it == EditionsStandalone.UpdateCycleState.UPDATING
                }
                .launchIn(coroutineScope)
        }
    }
}
