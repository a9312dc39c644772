package fi.selbenix.maggio.library.model

/** The app's debug-info provider, made by the Application; null before that. */
object AppDebugInfoProviderHolder {
    var appDebugInfoProvider: AppDebugInfoProvider? = null
}
