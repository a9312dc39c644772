package fi.selbenix.editions

import fi.selbenix.common.appconfig.EditionsConfig

/** The SDK and its appconfig, as the issue downloader was set up with them. */
class IssueDownloaderConfigProvider(val editions: Editions, val config: EditionsConfig)
