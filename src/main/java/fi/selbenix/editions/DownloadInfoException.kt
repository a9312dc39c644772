package fi.selbenix.editions

/** Why the download info of an edition could not be had. */
sealed class DownloadInfoException(message: String) : Exception(message) {
    object NoToken : DownloadInfoException("no token")
    object EntitlementsExpired : DownloadInfoException("entitlements expired")
    object NoEntitlements : DownloadInfoException("no entitlements")
    object InvalidEntitlements : DownloadInfoException("invalid entitlements")
    object Network : DownloadInfoException("network error")
    object Unknown : DownloadInfoException("unknown error")
}
