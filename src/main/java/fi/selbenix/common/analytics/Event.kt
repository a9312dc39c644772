/*
 * Describes an analytics event by name and optional Activity, with an attribute map that callers
 * fill through setAttribute or the chainable withAttribute.
 */
package fi.selbenix.common.analytics

import android.app.Activity

class Event private constructor(val name: String,
                                val activity: Activity?) {

    /**
     * Stays null until the first attribute is set, so toString prints attributes=null for an event
     * with no attributes.
     */
    var attributes: MutableMap<String, Any?>? = null

    companion object {
        @JvmStatic
        fun create(name: String) = Event(name, null)

        @JvmStatic
        fun create(name: String, activity: Activity?) = Event(name, activity)
    }

    override fun toString(): String {
        return "Event{" +
                "name='$name', " +
                "attributes=$attributes" +
                "}"
    }

    fun setAttribute(key: String, value: Any?) {
        if (attributes == null){
            this.attributes = HashMap<String, Any?>()
        }
        attributes?.put(key, value)
    }

    fun withAttribute(key: String, value: Any?): Event{
        setAttribute(key, value)
        return this
    }
}
