/*
 * Screen orientations; UNKNOWN is used when no display could be measured.
 */
package fi.selbenix.common

enum class Orientation { UNKNOWN, PORTRAIT, LANDSCAPE }
