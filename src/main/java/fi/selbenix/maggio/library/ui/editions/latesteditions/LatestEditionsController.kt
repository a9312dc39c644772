/*
 * Drives the latest-editions fragment binding from a content provider. At construction it styles
 * and hides the three cards, routes taps from all three edition views to the tap handler, and sets
 * up pull-to-refresh. It then collects the provider's content flow. Each emitted
 * LatestEditionsContent hides the loading indicator, shows only the cards whose list is non-empty,
 * and hands each list to its view with its own gravity and layout mode. All collection is launched
 * in the injected scope, so it ends when that scope is cancelled.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.content.Context
import android.view.Gravity
import android.view.View

import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.FragmentLatestEditionsBinding
import fi.selbenix.maggio.library.ui.RefreshableEditionsContainerController
import fi.selbenix.maggio.library.ui.config.ColorConfiguration
import fi.selbenix.maggio.library.util.LocaleContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

internal class LatestEditionsController(
    private val context: Context,
    private val colorsConfig: ColorConfiguration,
    private val binding: FragmentLatestEditionsBinding,
    private val config: LatestEditionsFragmentConfig,
    private val editionsStandalone: EditionsStandalone,
    private val scope: CoroutineScope,
    private val localeContext: LocaleContext,
) {
    /**
     * Created at the end of setupView, once the refresh container has its scroll view assigned.
     */
    private var refreshController: RefreshableEditionsContainerController? = null
    private var contentProvider: LatestEditionsFragmentContentProvider? = null

    /**
     * setupView runs first so the cards are styled and hidden before content is collected. In the
     * reverse order, an early emission could have its shown cards hidden again by setupView.
     */
    init {
        setupView()
        setupDataSource()
    }

    private fun setupDataSource() {
        val provider =
            LatestEditionsFragmentContentProvider(
                config,
                editionsStandalone,
                scope,
            )
        contentProvider = provider
        // Every emission replaces the whole screen state through updateContent, and nothing is
        // kept from earlier emissions.
        provider.contentFlow.onEach(::updateContent).launchIn(scope)
    }

    private fun setupView() {
        // Merging the three tap flows means a tap in any card reaches the same handler, each tap
        // in order of arrival.
        arrayOf(
            binding.mainIssuesView,
            binding.secondaryDateIssuesView,
            binding.secondaryIssuesView,
        ).map { latestEditionsView -> latestEditionsView.editionTappedFlow }.merge().onEach { edition ->
            editionsStandalone.editionTapHandler.handleTap(edition)
        }.launchIn(scope)

        binding.mainIssuesCardView.background = colorsConfig.mainLatestIssuesBackground
        binding.secondaryDateIssuesCardView.background =
            colorsConfig.getSecondaryLatestIssuesBackground(context)
        binding.secondaryIssuesCardView.background = colorsConfig.getSecondaryLatestIssuesBackground(context)
        // Cards start hidden, and updateContent reveals only those whose list is non-empty.
        binding.mainIssuesCardView.visibility = View.GONE
        binding.secondaryDateIssuesCardView.visibility = View.GONE
        binding.secondaryIssuesCardView.visibility = View.GONE
        binding.secondaryDateIssuesTitle.text = localeContext.getString(R.string.ui_latest_issues_today_supplements_title)
        binding.secondaryIssuesTitle.text = localeContext.getString(R.string.ui_latest_issues_supplements_title)
        binding.mainIssuesView.setIssuesTitleColor(
            colorsConfig.mainLatestIssuesIssueTitleColor.colorForCurrentTheme(context),
        )
        binding.secondaryDateIssuesView.setIssuesTitleColor(
            colorsConfig.secondaryLatestIssuesIssueTitleColor.colorForCurrentTheme(context),
        )
        binding.secondaryIssuesView.setIssuesTitleColor(
            colorsConfig.secondaryLatestIssuesIssueTitleColor.colorForCurrentTheme(context),
        )
        // The scroll view is assigned before the refresh controller is built on this container.
        binding.mIssuesRefreshContainer.scrollView = binding.mLatestIssuesScrollView
        refreshController = RefreshableEditionsContainerController(binding.mIssuesRefreshContainer, scope)
    }

    private fun updateContent(content: LatestEditionsContent) {
        // The loading indicator goes away on the first emission even if all three lists are empty,
        // in which case no card is shown at all.
        binding.mLoading.visibility = View.GONE

        val mainIssuesCardView = binding.mainIssuesCardView
        val secondaryDateIssuesCardView = binding.secondaryDateIssuesCardView
        val secondaryIssuesCardView = binding.secondaryIssuesCardView
        val mainIssuesView = binding.mainIssuesView
        val secondaryDateIssuesView = binding.secondaryDateIssuesView
        val secondaryIssuesView = binding.secondaryIssuesView

        // Each card's visibility follows only its own list. For example, with main holding 3
        // editions, secondaryDateOnly empty and secondary holding 1, the main and secondary cards
        // show and the date card stays gone.
        if (content.main.isEmpty()) {
            mainIssuesCardView.visibility = View.GONE
        } else {
            mainIssuesCardView.visibility = View.VISIBLE
        }
        if (content.secondaryDateOnly.isEmpty()) {
            secondaryDateIssuesCardView.visibility = View.GONE
        } else {
            secondaryDateIssuesCardView.visibility = View.VISIBLE
        }
        if (content.secondary.isEmpty()) {
            secondaryIssuesCardView.visibility = View.GONE
        } else {
            secondaryIssuesCardView.visibility = View.VISIBLE
        }
        // Each view is updated even when its list is empty and its card hidden. Main is centred
        // and fills the width with extra height, while both secondary lists are start-aligned with
        // reduced height.
        updateLatestEditionView(
            mainIssuesView,
            content.main,
            Gravity.CENTER_HORIZONTAL,
            LatestEditionsViewLayoutMode.FILL_WIDTH_EXTRA_HEIGHT,
        )
        updateLatestEditionView(
            secondaryDateIssuesView,
            content.secondaryDateOnly,
            Gravity.START,
            LatestEditionsViewLayoutMode.REDUCED_HEIGHT,
        )
        updateLatestEditionView(
            secondaryIssuesView,
            content.secondary,
            Gravity.START,
            LatestEditionsViewLayoutMode.REDUCED_HEIGHT,
        )
    }

    /**
     * The gravity is passed on to update unchanged, together with the shared cover provider,
     * download coordinator and scope.
     */
    private fun updateLatestEditionView(
        view: LatestEditionsView,
        list: List<Edition>,
        gravity: Int,
        mode: LatestEditionsViewLayoutMode,
    ) {
        view.update(
            list,
            editionsStandalone.editions.editionCoverProvider,
            editionsStandalone.downloadCoordinator,
            gravity,
            mode,
            scope,
        )
    }
}
