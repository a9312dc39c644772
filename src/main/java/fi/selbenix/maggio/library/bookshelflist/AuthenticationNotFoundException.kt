package fi.selbenix.maggio.library.bookshelflist

/** No signed-in user (a token with a subject) to make a list request for. */
class AuthenticationNotFoundException : Exception("No authenticated user")
