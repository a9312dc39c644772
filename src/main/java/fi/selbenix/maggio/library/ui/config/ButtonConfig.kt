/*
 * Pairs a button's asset name with the ColorGroup used for it.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

data class ButtonConfig(val asset: String, val colorGroup: ColorGroup)
