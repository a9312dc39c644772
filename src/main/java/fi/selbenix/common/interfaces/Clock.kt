/*
 * Supplies the current date; NormalClock returns the device's wall clock.
 */
package fi.selbenix.common.interfaces

import java.util.Date

interface Clock {
    fun getCurrentDate(): Date
}
