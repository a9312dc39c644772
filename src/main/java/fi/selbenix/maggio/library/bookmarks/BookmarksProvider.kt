/*
 * Keeps a user's bookmarks in step with a remote endpoint and reports them with pending edits
 * applied on top. Each add or remove sends an authorized POST or DELETE, records the bookmark as
 * in flight and raises a counter; when the last edit finishes, refresh reloads the list. A load
 * sends the stored ETag, parses 200 or 206 replies, saves the list to SharedPreferences and passes
 * the merged view to the latest load callback. A 403 refreshes the token and repeats the same call
 * once.
 */
package fi.selbenix.maggio.library.bookmarks

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway
import java.net.URL
import java.nio.charset.Charset

class BookmarksProvider(
    private val url: URL,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val userProfile: UserProfile,
    val authorizationTokenRefresher: AuthorizationTokenRefresher
) : BookmarksGateway {

    /**
     * Counts add and remove requests that are queued but not finished; while it is above zero,
     * refresh does nothing and load results are dropped.
     */
    var editRequestsCount = 0
    /**
     * ETag of the last parsed 200 or 206 reply, sent back as If-None-Match.
     */
    private var eTag: String? = null

    /**
     * Edits in flight, shown by getLastBookmarks until their request completes; matching uses
     * issue and page only.
     */
    var bookmarksBeingAdded: MutableList<Bookmark> = mutableListOf()
    var bookmarksBeingRemoved: MutableList<Bookmark> = mutableListOf()

    /**
     * Last list from the server or from preferences; stays null if neither has supplied one.
     */
    private var _lastBookmarks: List<Bookmark>? = null
    /**
     * Callback of the most recent load, reused by refresh; a no-op until load is first called.
     */
    var completion: (List<Bookmark>?) -> Unit = {}

    init {
        // Restores the saved list so getLastBookmarks has data before the first load completes.
        loadPersistedBookmarks()
    }

    private fun createDownload(): URLDownload {
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)

        val authToken = userProfile.authorization

        // Without a token the request is still returned and queued, just with no Authorization
        // header.
        if (authToken != null) {
            download.setRequestHeader("Authorization","Bearer $authToken")
        } else {
            Log.error("Authorization token is needed to access bookmarks endpoint")
        }

        return download
    }

    private fun loadPersistedBookmarks() {
        val bookmarksTypeToken = object: TypeToken<List<Bookmark>>() {}.type
        // With no saved entry getString gives null, and Gson returns null for null input, so the
        // list stays null.
        _lastBookmarks = Gson().fromJson(preferences.getString("saved_bookmarks", null),
            bookmarksTypeToken)
    }

    private fun persistBookmarks() {
        // apply writes the preference in the background rather than blocking the caller.
        preferences.edit().putString("saved_bookmarks", Gson().toJson(_lastBookmarks)).apply()
    }

    override fun addBookmark(
        pageNumber: Int, title: String, issueUuid: String,
        completion: BookmarksGateway.BookmarksGatewayCallback
    ) {
        val download = createDownload()
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setContentType("application/json")

        val gson = Gson()
        val json: String = gson.toJson(
            hashMapOf(
                "description" to title,
                "issue_uuid" to issueUuid,
                "page_number" to pageNumber
            )
        )
        download.setBytesToUpload(json.toByteArray(Charset.forName("UTF-8")))
        // Local copy shown as pending until the request ends; the thumbnail is unknown at this
        // point.
        val bookmark = Bookmark(title, issueUuid, pageNumber, null)

        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                editRequestsCount--
                bookmarksBeingAdded.remove(bookmark)
                // Any 2xx counts as success, for example 201 / 100 gives 2.
                if (success && download.httpStatusCode / 100 == 2) {
                    refresh()
                    completion.onRequestFinished(true)
                } else if (download.httpStatusCode == 403 && completion !is RetriedEditCallback) {
                    // On 403 the token is refreshed and the whole call is repeated once. That
                    // builds a new download with the new header and counts it again.
                    authorizationTokenRefresher.refresh { refreshed ->
                        if (refreshed) {
                            // The wrapper both forwards results to the caller's callback and marks
                            // this as the retry, so a second 403 falls to the failure branch.
                            addBookmark(pageNumber, title, issueUuid, RetriedEditCallback(completion))
                        } else {
                            Log.error("Authorization token failed with http status code: " +
                                "${download.httpStatusCode}")
                            completion.onRequestFinished(false)
                        }
                    }
                } else {
                    // Reloads even on failure so the shown list drops the optimistic entry and
                    // follows the server.
                    refresh()
                    completion.onRequestFinished(false)
                }
            }
        })
        // Counted before queueing, so a load finishing in between ignores its result instead of
        // overwriting the pending state.
        editRequestsCount++
        bookmarksBeingAdded.add(bookmark)
        downloadQueue.queueDownload(download)
    }

    // Merges the last loaded bookmarks with the edits that are still in flight.
    fun getLastBookmarks(): List<Bookmark>? {
        if (bookmarksBeingAdded.isEmpty() && bookmarksBeingRemoved.isEmpty()) {
            return _lastBookmarks
        }

        val lastBookmarks: MutableList<Bookmark> = mutableListOf()
        // Pending adds come first, then stored bookmarks not being removed. For example, stored
        // [p1, p2], adding [p3] and removing [p2] gives [p3, p1].
        lastBookmarks.addAll(bookmarksBeingAdded)
        // If nothing is stored yet, only the pending adds are returned.
        _lastBookmarks?.forEach { bookmark ->
            if (!bookmarksBeingRemoved.contains(bookmark)) {
                lastBookmarks.add(bookmark)
            }
        } ?: return lastBookmarks

        return lastBookmarks
    }

    override fun isPageBookmarked(pageNumber: Int, issueUuid: String): Boolean {
        // Scans the merged view, so pending adds count as bookmarked and pending removals do not.
        if (getLastBookmarks() == null) {
            return false
        } else {
            getLastBookmarks()?.forEach {
                if (it.issueUuid == issueUuid && it.pageNumber == pageNumber) {
                    return true
                }
            }
        }
        return false
    }

    /** After a 403 the token is refreshed and the load repeated once; a second 403 fails it. */
    fun load(refreshOnForbidden: Boolean = true, completion: (List<Bookmark>?) -> Unit) {
        // Stored so refresh and the refresh-failure path report to this caller.
        this.completion = completion
        val download = createDownload()

        val eTag = eTag
        if (eTag != null) {
            download.setRequestHeader("If-None-Match", eTag)
        }

        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // An edit is in flight, so this result may be stale; the edit's own refresh will
                // load again once the count reaches zero.
                if (editRequestsCount > 0) return

                var bookmarksReponse: BookmarksResponse? = null

                // Other statuses, such as a 304 for a matching ETag, leave the response null, so
                // the cached list is reported unchanged.
                if (success &&
                    (download.httpStatusCode == 200 || download.httpStatusCode == 206)) {
                    try {
                        val bookmarksReponseTypeToken =
                            object: TypeToken<BookmarksResponse>() {}.type
                        bookmarksReponse = Gson().fromJson(download.getResponseAsUTF8String(),
                            bookmarksReponseTypeToken)
                        // The ETag is kept only when parsing succeeded, so a failed parse does not
                        // suppress the next full download.
                        this@BookmarksProvider.eTag = download.etag
                    } catch (exception: Exception) {
                        Log.error(exception)
                    }
                } else if (download.httpStatusCode == 403 && refreshOnForbidden) {
                    authorizationTokenRefresher.refresh { success ->
                        if (success) {
                            // Passing false stops a second 403 from refreshing the token again.
                            load(false, completion)
                        } else {
                            Log.error("Authorization token failed with http status code: " +
                                "${download.httpStatusCode}")
                            this@BookmarksProvider.completion(getLastBookmarks())
                        }
                    }
                    // The retry (or the failed refresh) calls the completion.
                    return
                }
                bookmarksReponse?.let {
                    // A successful reply replaces the cache and is saved at once, so the next
                    // start shows it.
                    _lastBookmarks = it.bookmarks
                    persistBookmarks()
                }
                this@BookmarksProvider.completion(getLastBookmarks())
            }
        })
        downloadQueue.queueDownload(download)
    }

    fun refresh() {
        // Each finishing edit lowers the count before calling this, so only the last of several
        // concurrent edits triggers the reload.
        if (editRequestsCount > 0) return
        load(completion = completion)
    }

    override fun removeBookmark(
        pageNumber: Int, issueUuid: String,
        completion: BookmarksGateway.BookmarksGatewayCallback
    ) {
        val download = createDownload()
        download.requestMethod = URLDownload.RequestMethod.DELETE
        download.setContentType("application/json")

        val gson = Gson()
        // The body takes the form of a list of deletions, here holding a single entry for this
        // issue and page.
        val json: String = gson.toJson(
            hashMapOf(
                "deletions" to listOf(
                    hashMapOf(
                        "issue_uuid" to issueUuid,
                        "page_number" to pageNumber
                    )
                )
            )
        )
        download.setBytesToUpload(json.toByteArray(Charset.forName("UTF-8")))

        // Description does not take part in equality, so this still matches the stored bookmark
        // for the same issue and page.
        val bookmark = Bookmark("", issueUuid, pageNumber, null)

        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                editRequestsCount--
                bookmarksBeingRemoved.remove(bookmark)

                if (success && download.httpStatusCode / 100 == 2) {
                    refresh()
                    completion.onRequestFinished(true)
                } else if (download.httpStatusCode == 403 && completion !is RetriedEditCallback) {
                    authorizationTokenRefresher.refresh { refreshed ->
                        if (refreshed) {
                            // Re-entering raises the count and marks the bookmark as pending
                            // removal again for the repeated request.
                            removeBookmark(pageNumber, issueUuid, RetriedEditCallback(completion))
                        } else {
                            Log.error("Authorization token failed with http status code: " +
                                "${download.httpStatusCode}")
                            completion.onRequestFinished(false)
                        }
                    }
                } else {
                    refresh()
                    completion.onRequestFinished(false)
                }
            }
        })
        editRequestsCount++
        bookmarksBeingRemoved.add(bookmark)
        downloadQueue.queueDownload(download)
    }

    /** The callback of an edit repeated after a 403; a second 403 fails the edit. */
    private class RetriedEditCallback(callback: BookmarksGateway.BookmarksGatewayCallback) :
        BookmarksGateway.BookmarksGatewayCallback by callback

    /**
     * Gson target for the load reply, whose list sits under the "bookmarks" key.
     */
    data class BookmarksResponse(
        @SerializedName("bookmarks")
        val bookmarks: List<Bookmark>
    )
}
