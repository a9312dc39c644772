package fi.selbenix.maggio.library

import fi.selbenix.common.urldownload.UrlDownloadQueueSettings

/** The download queue's settings that only the debug mode changes. */
object UrlDownloadQueueSettingsPrivateApi {
    fun setCertificatePinningDisabled(disabled: Boolean) {
        UrlDownloadQueueSettings.isCertificatePinningDisabled = disabled
    }
}
