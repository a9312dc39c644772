package fi.selbenix.maggio.library

/** The state of the app's start: LaunchActivity moves it on, the other screens read it. */
object MaggioStandalone {
    @JvmStatic
    var state: AppState = AppState.UNINITIALIZED
        set(value) {
            field = value
            AppStateExecutor.onStateChanged(value)
        }
}
