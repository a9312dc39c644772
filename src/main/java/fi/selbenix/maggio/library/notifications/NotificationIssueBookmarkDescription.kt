/*
 * Parses an issue-bookmark push payload into required body, GUID and page strings; create returns
 * null instead of throwing when any is absent.
 */
package fi.selbenix.maggio.library.notifications

import fi.selbenix.common.Log
import fi.selbenix.common.notifications.PushNotificationDataHandlerDataKeyProvider

class NotificationIssueBookmarkDescription private constructor(data: Map<String, String>) {
    val body: String
    val issueGuid: String
    val issuePage: String

    /**
     * Same GUID and page always give the same ID; for example GUID "a" (hash 97) and page "1"
     * (hash 49) give 97 xor 49 = 80.
     */
    val notificationIdentifier: Int
        get() = issueGuid.hashCode() xor issuePage.hashCode()

    init {
        val body = data[KEY_BODY]
        val issueGuid = data[KEY_ISSUE_GUID]
        val issuePage = data[KEY_ISSUE_PAGE]

        // all fields are required; a missing one makes construction fail
        check(body != null && issueGuid != null && issuePage != null)

        this.body = body
        this.issueGuid = issueGuid
        this.issuePage = issuePage
    }

    companion object : PushNotificationDataHandlerDataKeyProvider {
        const val KEY_TASK_ID = "task_id"
        const val KEY_BODY = "body"
        const val KEY_ISSUE_GUID = "issue-guid"
        const val KEY_ISSUE_PAGE = "issue-page"

        /**
         * task_id is declared to the provider interface but not read by init.
         */
        override val dataKeys =
            listOf(
                KEY_BODY,
                KEY_ISSUE_GUID,
                KEY_ISSUE_PAGE,
                KEY_TASK_ID,
            )

        fun create(data: Map<String, String>): NotificationIssueBookmarkDescription? {
            return try {
                NotificationIssueBookmarkDescription(data)
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        }
    }
}
