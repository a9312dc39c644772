/*
 * Keeps string values in an in-memory JSON object loaded from one file. After each set or clear it
 * writes a snapshot of the whole object to that file on the given executor, so reads never touch
 * disk.
 */
package fi.selbenix.common

import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.interfaces.ReadWriteKeyValueStore
import java.io.File
import java.util.concurrent.Executor
import org.json.JSONObject

/** String values kept in memory and saved as one JSON object to [file] on [executor] after each change. */
class KeyValueStore(private val file: File, private val executor: Executor, @Suppress("UNUSED_PARAMETER") clock: Clock) :
    ReadWriteKeyValueStore {
    /**
     * A missing or unparsable file starts the store empty.
     */
    private val values: JSONObject = Helpers.loadStringFromDisk(file)?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()

    @Synchronized
    override fun get(key: String): String? = values.optString(key).takeIf { values.has(key) }

    @Synchronized
    override fun set(key: String, value: String?) {
        values.put(key, value)
        save()
    }

    @Synchronized
    fun clear() {
        values.keys().asSequence().toList().forEach { values.remove(it) }
        save()
    }

    private fun save() {
        // The string is taken while the lock is held, so the executor writes the state as of this
        // change.
        val snapshot = values.toString()
        executor.execute { Helpers.saveStringToDisk(file, snapshot) }
    }
}
