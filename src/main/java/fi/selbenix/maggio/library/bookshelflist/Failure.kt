/*
 * Sorts failed operations into throwable kinds, each tagged with the Operation that failed so that
 * handlers can tell which request broke.
 */
package fi.selbenix.maggio.library.bookshelflist

internal sealed class Failure(val operation: Operation): Throwable() {
    class NetworkError(operation: Operation, exception: Throwable) : Failure(operation) {
        /**
         * The message uses the cause's localized text first, then its plain message, then a fixed
         * fallback.
         */
        override val message = exception.localizedMessage ?: exception.message ?: "NetworkError: Unknown error"
    }
    /**
     * This is the only kind that keeps Throwable's default message, which is null because no
     * message is passed.
     */
    class AuthenticationRequired(operation: Operation) : Failure(operation)
    class BadStatus(operation: Operation, val status: Int) : Failure(operation) {
        override val message = "Http: $status"
    }
    class BadData(operation: Operation, val exception: Throwable) : Failure(operation) {
        override val message = exception.localizedMessage ?: exception.message ?: "Bad Data: Unknown error"
    }
    class Unknown(operation: Operation, exception: Throwable) : Failure(operation) {
        override val message = exception.localizedMessage ?: exception.message ?: "Unknown error"
    }
    class TooManyOperations(operation: Operation) : Failure(operation) {
        override val message = "Too many operations"
    }
}
