package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.res.Resources
import android.graphics.drawable.Drawable
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.ui.config.TopBarConfig

/**
 * The top bar buttons' images: the asset that the top bar config names for each button, from
 * the asset pack. A button without a configured asset gets null (its image is left as is).
 */
class TabBarButtonImagesProvider(private val config: TopBarConfig?) {
    fun drawableForButtonId(buttonId: String): Drawable? {
        val asset = when (buttonId) {
            "Search" -> config?.searchConfig?.asset
            "Settings" -> config?.settingsConfig?.asset
            "Notifications" -> config?.notificationsConfig?.asset
            "Share" -> config?.shareArticleConfig?.asset
            "Downloads" -> config?.downloadsConfig?.asset
            else -> null
        }
        return asset?.let { AssetPackHolder.assetPack?.getDrawable(it) }
    }

    fun drawableForToggleButtonId(buttonId: String, selected: Boolean, resources: Resources): Drawable? {
        val toggle = when (buttonId) {
            "Bookmark" -> config?.bookmarkConfig
            else -> null
        } ?: return null
        val asset = if (selected) toggle.selected.asset else toggle.unselected.asset
        return AssetPackHolder.assetPack?.getDrawable(asset)
    }
}
