/*
 * Checks that EventSink forwards only events it maps. "Opened issue" becomes
 * EVENT_DID_BEGIN_READING, with its integer attribute turned into the string "3", while an
 * unmapped name never reaches the consumer.
 */
package fi.selbenix.editions;

import static org.junit.Assert.assertEquals;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.editions.internal.EventSink;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class EventSinkTest {
    @Test
    public void passesKnownEventsWithTextAttributesAndDropsOthers() {
        List<AnalyticsEvent> received = new ArrayList<>();
        EventSink sink = new EventSink(received::add);

        sink.write(Event.create("Opened issue").withAttribute("page", 3));
        sink.write(Event.create("Some other event").withAttribute("page", 4));

        assertEquals(1, received.size());
        assertEquals(AnalyticsEventId.EVENT_DID_BEGIN_READING, received.get(0).getName());
        assertEquals(Map.of("page", "3"), received.get(0).getParameters());
    }
}
