package fi.selbenix.common.interfaces

/** A download queue that also builds the downloads, with the SDK headers. */
interface AppdataNetworking : IUrlDownloadQueue, UrlDownloadFactory
