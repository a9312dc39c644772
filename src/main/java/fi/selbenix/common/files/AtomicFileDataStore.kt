package fi.selbenix.common.files

import fi.selbenix.common.Helpers
import java.io.File

/** A text value kept in one file, replaced atomically on each write. */
class AtomicFileDataStore(private val file: File) {
    fun read(): String? = Helpers.loadStringFromDisk(file)

    fun write(contents: String): Boolean = Helpers.saveStringToDisk(file, contents)
}
