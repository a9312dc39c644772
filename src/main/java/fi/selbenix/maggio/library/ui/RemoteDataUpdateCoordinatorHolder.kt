package fi.selbenix.maggio.library.ui

/**
 * The app's one RemoteDataUpdateCoordinator, shared by the updaters and the spinners.
 */
object RemoteDataUpdateCoordinatorHolder {
    val remoteDataUpdateCoordinator = RemoteDataUpdateCoordinator()
}
