package fi.selbenix.common.urldownload

object UrlDownloadQueueSettings {
    /** Read when a queue builds its engine; pins apply unless this is set. */
    @JvmStatic
    var isCertificatePinningDisabled = false
}

/**
 * The public-key hashes pinned for the vendor hosts. The first commit holds no fingerprints, so the
 * set is empty.
 */
internal fun certificatePublicKeysMatchingFingerprints(): Set<ByteArray> = emptySet()
