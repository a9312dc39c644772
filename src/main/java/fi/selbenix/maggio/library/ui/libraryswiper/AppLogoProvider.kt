package fi.selbenix.maggio.library.ui.libraryswiper

import android.graphics.drawable.Drawable
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.ui.config.TopBarConfig

/**
 * The app logo from the asset pack: the top bar config's logo asset, or the default logo. One
 * image serves the plain top bar, the menu tab navigator and the top bar with buttons.
 */
class AppLogoProvider(config: TopBarConfig? = null) {
    private val logoAsset = config?.logoAsset ?: DEFAULT_LOGO_ASSET

    val appLogoDrawable: Drawable? by lazy { AssetPackHolder.assetPack?.getDrawable(logoAsset) }

    val appLogoDrawableForMenuTabNavigator: Drawable?
        get() = appLogoDrawable

    val appLogoDrawableForTopBarWithButtons: Drawable?
        get() = appLogoDrawable

    private companion object {
        const val DEFAULT_LOGO_ASSET = "AppLogo-48h"
    }
}
