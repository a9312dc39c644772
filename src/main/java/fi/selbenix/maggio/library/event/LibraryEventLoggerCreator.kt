/*
 * Creates an event logger by reflection from a class with a public no-argument constructor, runs
 * onCreate with the context, then applies the global attributes.
 */
@file:JvmName("LibraryEventLoggerCreator")

package fi.selbenix.maggio.library.event

import android.content.Context
import fi.selbenix.common.analytics.LibraryEventLogger
import org.json.JSONObject

@Throws(InstantiationException::class, IllegalAccessException::class)
fun initializeEventLogger(
    context: Context, eventLoggerClass: Class<*>, globalAttributes: JSONObject?
): LibraryEventLogger {
    // If the class is not a LibraryEventLogger, this cast throws ClassCastException.
    val eventLogger = eventLoggerClass.getDeclaredConstructor().newInstance() as LibraryEventLogger
    eventLogger.onCreate(context)
    eventLogger.setGlobalAttributes(globalAttributes)
    return eventLogger
}
