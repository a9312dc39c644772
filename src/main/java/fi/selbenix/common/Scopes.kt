package fi.selbenix.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object Scopes {
    // The scope uses a supervisor job, so one failing child does not cancel the scope or its
    // siblings.
    val main: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
