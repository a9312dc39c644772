/*
 * Decides whether a remote reporting event may be sent by asking RemoteReporting configs, in
 * iteration order, for an action.
 */
package fi.selbenix.common.appconfig;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteReportingKt {
    public static final boolean shouldAcceptRemoteReportingEvent(Collection<RemoteReporting> configs, String service, String message, Object obj) {
        Intrinsics.checkNotNullParameter(configs, "configs");
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(message, "message");
        // Wraps the three parts in a RemoteReportingEvent and delegates to the overload below.
        return shouldAcceptRemoteReportingEvent(configs, new RemoteReportingEvent(service, message, obj));
    }

    public static final boolean shouldAcceptRemoteReportingEvent(Collection<RemoteReporting> configs, RemoteReportingEvent event) {
        Intrinsics.checkNotNullParameter(configs, "configs");
        Intrinsics.checkNotNullParameter(event, "event");
        Iterator<RemoteReporting> iterator = configs.iterator();
        RemoteReporting.Action action = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            // The first config that returns a non-null action decides the outcome, and later
            // configs are not consulted.
            action = iterator.next().action(event);
            if (action != null) {
                break;
            }
        }
        // With no configs, or none returning an action, the event is accepted; any action other
        // than Enable rejects it. For example, configs that return null and then Disable give
        // false.
        return action == null || (action instanceof RemoteReporting.Action.Enable);
    }
}
