package fi.selbenix.editions

interface DownloadedEditionsProvider {
    /** The editions on disk that are ready to be opened. Main thread only. */
    fun downloadedEditions(): List<DownloadedEdition>
}
