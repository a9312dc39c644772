package fi.selbenix.common

/** Whether the debug mode has marked this build as an alpha build. */
object AlphaBuildSettings {
    @Volatile
    var alphaBuild = false
        private set

    fun setIsAlphaBuild(isAlphaBuild: Boolean) {
        alphaBuild = isAlphaBuild
    }
}
