package fi.selbenix.maggio.library.news

/** A view that a pool hands out again: views of one identifier are interchangeable. */
interface ReusableObject {
    val reuseIdentifier: String

    /** Resets the object before it goes back to its pool. */
    fun prepareForReuse()
}
