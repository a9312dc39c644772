/*
 * Maps a URL string sent by the local-news pages to a callback kind by exact string match. Any
 * other string, even one with extra query text, maps to UNKNOWN.
 */
package fi.selbenix.maggio.library.localnews

class LocalNewsEditorWebViewCallbacks private constructor() {
    enum class Callback {
        CLOSE_VIEW, OPEN_EDITOR, UNKNOWN
    }

    companion object {
        private const val OPEN_EDITOR = "maggio-callback:///local_feed_editor"
        private const val CLOSE_VIEW = "maggio-callback:///skip-screen"

        fun onCallback(callback: String): Callback {
            return if (callback == CLOSE_VIEW) {
                Callback.CLOSE_VIEW
            } else if (callback == OPEN_EDITOR) {
                Callback.OPEN_EDITOR
            } else {
                Callback.UNKNOWN
            }
        }
    }

}
