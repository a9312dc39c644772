package fi.selbenix.common.appconfig

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.safeUncheckedCast

/**
 * Used for disabling forwarding events to remote reporting services
 * as specified by application configuration json.
 */
public data class RemoteReporting(
    /** Id's of the services for which to apply the rules. The filter matching accepts
     * a wildcard "*" to match any service. */
    @SerializedName("services") val services: Collection<String>,
    /** Ordered rules for reporting. The first matching rule will take effect. */
    @SerializedName("filter_rules") @JsonAdapter(RuleDeserializer::class) val filterRules: List<Rule>,
) {
    /** Whether an event should be forwarded or not. */
    public sealed class Action {
        /** Disable forwarding the event */
        public object Disable : Action()

        /** Enable forwarding the event */
        public object Enable : Action()
    }

    /** Rules matching the events configuration. */
    public data class Rule(
        /** The action the rule defines. */
        val action: Action,
        /** Rule matcher to decide whether to enable/disable an event.*/
        val matcher: Matcher,
        /** More refined rules to handle for matching events. */
        val filterRules: List<Rule> = emptyList(),
    ) {
        /** Computes an action used to either disable or enable reporting. */
        public fun action(event: RemoteReportingEvent): Action? {
            // A rule whose matcher fails yields null, so the enclosing list moves on to its next
            // rule. Its nested rules are then never consulted.
            if (!matcher.matches(event)) {
                return null
            }

            // Nested rules refine this one, and the first nested rule that yields an action wins.
            // For example, Disable with All and a nested Enable with MessagePrefix("net") gives
            // Enable for "net timeout" and Disable for "disk full".
            return filterRules.firstNotNullOfOrNull { it.action(event) } ?: action
        }
    }

    /**
     * Decides whether a rule applies to an event.
     */
    public sealed class Matcher {
        /** Doesn't match anything. */
        public object None : Matcher()

        /** Matches all events.*/
        public object All : Matcher()

        /** Matches events whose msg has the given prefix. */
        public data class MessagePrefix(val messagePrefix: String) : Matcher()

        /** Matches events which have any value for the given key in the context. */
        public data class ContextKey(val key: String) : Matcher()

        /** Matches events which have the given value for the given key in the context. */
        public data class ContextKeyValue(val key: String, val value: String) : Matcher()

        /** Matches the given parameters to the event. */
        public fun matches(event: RemoteReportingEvent): Boolean {
            /**
             * Null context, or a context that is not a map, never matches the context matchers.
             */
            return when (this) {
                is None -> false
                is All -> true
                is MessagePrefix -> event.message.startsWith(messagePrefix)
                is ContextKey -> {
                    event.context?.safeUncheckedCast<Map<Any, Any>>()?.containsKey(key) ?: false
                }
                is ContextKeyValue -> {
                    val map = event.context?.safeUncheckedCast<Map<Any, Any>>()
                        ?: return false
                    // The value is compared with equals, so a stored non-String value never
                    // matches.
                    map.containsKey(key) && map[key] == value
                }
            }
        }
    }

    /** Returns the action of the first matching rule if the event's service is covered by [services]. */
    public fun action(event: RemoteReportingEvent): Action? {
        // "*" covers every service. Null means no rule applies, either because the service is not
        // listed or because nothing matched, and the caller picks the default.
        if (services.contains("*") || services.contains(event.service)) {
            // List order matters because only the first non-null result is used.
            return filterRules.firstNotNullOfOrNull { it.action(event) }
        }
        return null
    }
}
