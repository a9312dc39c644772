/*
 * Checked exception for an invalid color value; the value passed to the constructor is not stored.
 */
package fi.selbenix.maggio.library.n3k;

final class InvalidColorException extends Exception {

    public InvalidColorException(final Object value) {
    }
}
