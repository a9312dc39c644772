/*
 * Reads and writes string values by key; KeyValueStore implements it.
 */
package fi.selbenix.common.interfaces

interface ReadWriteKeyValueStore {
    fun get(key: String): String?
    fun set(key: String, value: String?)
}
