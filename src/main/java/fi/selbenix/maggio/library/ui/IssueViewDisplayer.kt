package fi.selbenix.maggio.library.ui

/**
 * A library page that can scroll an edition into view, then calls completion.
 */
interface IssueViewDisplayer {
    fun scrollToDisplayIssue(uuid: String, completion: () -> Unit)
}
