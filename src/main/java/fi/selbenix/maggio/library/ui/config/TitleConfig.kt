/*
 * Title styling given as a font name, an integer size and a color group, plus nested article and
 * section settings.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

data class TitleConfig (
    val font: String,
    val size: Int,
    val colorGroup: ColorGroup,
    val article: ArticleConfig,
    val section: SectionConfig,
)
