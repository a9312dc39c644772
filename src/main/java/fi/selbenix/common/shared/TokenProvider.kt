/*
 * Defines how callers ask for an access token asynchronously, stating a reason (optionally tied to
 * a content id) and the feature that triggered the request.
 */
package fi.selbenix.common.shared

import java.util.UUID

public interface TokenProvider {
    public sealed class RequestReason {
        public object NoAccess : RequestReason()
        public class NoEntitlements(public val contentId: UUID? = null) : RequestReason()
        public class NoToken(public val contentId: UUID? = null) : RequestReason()
    }

    public enum class TokenRequestTrigger {
        BOOK_DOWNLOAD,
        USER_RATINGS_POST,
        USER_RATINGS_GET,
        READING_LIST_SYNC,
        READING_POSITION_OPERATION,
        READ_BOOKS_LIST_SYNC,
        EDITION_DOWNLOAD,
        RECOMMENDATIONS,
        PLAYLISTS,
        PROTECTED_AUDIO,
    }

    public val hasToken: Boolean

    /**
     * The completion may receive null, so callers must handle a missing token.
     */
    public fun token(reason: RequestReason, trigger: TokenRequestTrigger, completion: (String?) -> Unit)
}
