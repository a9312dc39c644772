/*
 * Holds four nullable ColorGroup values for the miniplayer, so each colour may be absent.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.appconfig.ColorGroup

data class MiniplayerConfig(
        val backgroundColor: ColorGroup?,
        val tintColor: ColorGroup?,
        val progressColor: ColorGroup?,
        val progressBarColor: ColorGroup?
)
