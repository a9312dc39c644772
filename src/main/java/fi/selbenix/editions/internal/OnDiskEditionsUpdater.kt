package fi.selbenix.editions.internal

import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider

/** Holds what an update of the downloaded editions against the catalog needs. */
internal class OnDiskEditionsUpdater(
    internal val editionsDatabaseListProvider: EditionsDatabaseListProvider,
    internal val onDiskEditionsProvider: OnDiskEditionsProvider,
    internal val downloadedEditionsManager: DownloadedEditionsManagerImpl,
    internal val editionPresenter: EditionPresenterImpl,
)
