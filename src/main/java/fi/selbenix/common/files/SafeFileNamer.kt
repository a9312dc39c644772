package fi.selbenix.common.files

import fi.selbenix.common.Helpers

object SafeFileNamer {
    /** A file name that only this URL maps to (the hex SHA-256 of the URL). */
    fun uniqueFileSystemSafePathComponentFromUrl(url: String): String? = Helpers.sha256Hash(url)
}
