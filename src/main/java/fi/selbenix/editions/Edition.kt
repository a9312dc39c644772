package fi.selbenix.editions

import fi.selbenix.common.IntSize
import java.util.Date
import java.util.UUID

/**
 * One edition of the catalog. productTag is "org/product", or the bare tag where the two are the
 * same; organizationTag is the organization that publishes it.
 */
data class Edition(
    val id: UUID,
    val coverSize: IntSize,
    val title: String,
    val description: String?,
    val date: Date,
    val featuredUntil: Date?,
    val isFree: Boolean,
    val productTag: String,
    val productName: String,
    val coverUrl: String,
    val metadataVersion: Int,
    val packageVersion: Int,
    val organizationTag: String,
)
