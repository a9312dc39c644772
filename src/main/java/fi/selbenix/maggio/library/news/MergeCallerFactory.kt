/*
 * Builds MergeCaller instances: make maps the asset access Single into a caller for the given
 * merge configuration, sharing this factory's scheduler and URL single factory.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single

data class MergeCallerFactory(
    private val assetAccess: Single<MergeAssetAccess>,
    private val scheduler: Scheduler,
    private val urlSingleFactory: URLSingleFactory,
) {
    fun make(config: NewsFeedMergeConfiguration): Single<MergeCaller> =
        assetAccess
            .map { assets -> MergeCaller(assets, config, scheduler = scheduler, urlSingleFactory = urlSingleFactory) }
}
