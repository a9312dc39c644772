package fi.selbenix.common

import fi.selbenix.common.interfaces.Clock
import java.util.Date

/** The device's wall clock. */
class NormalClock : Clock {
    override fun getCurrentDate() = Date()
}
