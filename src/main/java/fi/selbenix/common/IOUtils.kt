package fi.selbenix.common

object IOUtils {
    /** Told when a background deletion has finished. */
    fun interface DeleteCompletion {
        fun onDeletionCompleted()
    }
}
