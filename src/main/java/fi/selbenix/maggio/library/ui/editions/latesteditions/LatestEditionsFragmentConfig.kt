package fi.selbenix.maggio.library.ui.editions.latesteditions

import java.io.Serializable

/**
 * A latest-editions page: the newest edition of the main products, the secondary products'
 * newest editions, and the editions of the additional products published on the main edition's
 * date (in publishDateTimezone, the device's zone when null).
 */
data class LatestEditionsFragmentConfig(
    val mainProductTags: List<String>,
    val secondaryProductTags: List<String>?,
    val publishDateAdditionalSecondaryProductTags: List<String>?,
    val publishDateTimezone: String?,
) : Serializable
