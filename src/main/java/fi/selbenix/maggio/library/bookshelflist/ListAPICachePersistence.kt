package fi.selbenix.maggio.library.bookshelflist

import java.io.File

/** Where the list cache is kept. */
interface ListAPICachePersistence {
    fun save(data: String)
    fun delete()
    fun read(): String?
}

/** The list cache in one file. */
class ListAPICacheFile(private val file: File) : ListAPICachePersistence {
    override fun save(data: String) {
        file.parentFile?.mkdirs()
        file.writeText(data)
    }

    override fun delete() {
        file.delete()
    }

    override fun read(): String? = if (file.exists()) file.readText() else null
}
