package fi.selbenix.editions.internal.entitlements

import fi.selbenix.rxjava.Single

/** Gives the download info of an edition; fails with a DownloadInfoException. */
interface EditionsDownloadInfoProvider {
    fun downloadInfo(guid: String, withoutToken: Boolean): Single<DownloadInfo>
}
