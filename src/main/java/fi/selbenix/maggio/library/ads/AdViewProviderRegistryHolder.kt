package fi.selbenix.maggio.library.ads

/** The app's one registry of ad view providers. */
object AdViewProviderRegistryHolder {
    val adViewProviderRegistry = AdViewProviderRegistry()
}
