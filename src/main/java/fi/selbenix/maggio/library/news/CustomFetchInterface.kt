package fi.selbenix.maggio.library.news

/** The synchronous fetch(url) that JavaScriptRuntimeWrapper gives scripts; answers JSON text. */
interface CustomFetchInterface {
    fun customFetch(urlString: String): String
}
