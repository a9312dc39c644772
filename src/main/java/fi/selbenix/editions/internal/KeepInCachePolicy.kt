package fi.selbenix.editions.internal

import java.util.UUID

/** Which cached covers a purge of the cover cache keeps; prepare() runs before each purge. */
interface KeepInCachePolicy {
    fun prepare()

    fun keepInCache(id: UUID): Boolean
}
