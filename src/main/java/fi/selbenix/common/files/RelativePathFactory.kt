package fi.selbenix.common.files

import java.io.File

/** Turns paths under [basePath] into paths relative to it and back, so stored paths survive a moved base. */
class RelativePathFactory(private val basePath: String) {
    fun relativePath(absolutePath: String): String = File(absolutePath).relativeTo(File(basePath)).path

    fun absolutePath(relativePath: String): String = File(basePath, relativePath).absolutePath
}
