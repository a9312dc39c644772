package fi.selbenix.maggio.library.ads

import fi.selbenix.maggio.library.Provider

/** The app's one registry of ad view providers. */
object AdViewProviderRegistryHolder {
    val adViewProviderRegistry = AdViewProviderRegistry().also { registry ->
        // The app's own ad provider joins once the ad manager has been made (LaunchActivity).
        Provider.adManager.get { adManager ->
            RichieAdViewProvider(adManager).let { registry.registerAdProvider(it.id, it) }
        }
    }
}
