package fi.selbenix.editions

import fi.selbenix.common.StorageOption

/**
 * Defaults cap zoom at 1.0 and keep storage internal.
 */
data class EditionsConfiguration(
    /** Zoom factor limit */
    val maxZoomFactor: Float = 1.0f,

    /** Storage location */
    val storageLocation: StorageOption = StorageOption.INTERNAL
) {
    /** The form the app passes; downloaded editions keep no expiry here, so the days are not used. */
    constructor(initialStoredEditionsExpirationDays: Float, defaultContentLocation: StorageOption, maxZoomFactor: Float = 1.0f) : this(maxZoomFactor, defaultContentLocation)
}
