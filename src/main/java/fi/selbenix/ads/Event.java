package fi.selbenix.ads;

import fi.selbenix.common.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad analytics event as the event store keeps it: its name path and parameters as JSON text,
 * and its time in seconds.
 */
final class Event {
    final String nameJSON;
    final String parametersJSON;
    final long timestamp;

    private Event(String nameJSON, String parametersJSON, long timestamp) {
        this.nameJSON = nameJSON;
        this.parametersJSON = parametersJSON;
        this.timestamp = timestamp;
    }

    // Takes {"name":[...],"parameters":{...}}; the parameters may be left out.
    static Event createEventWithCurrentTimestamp(JSONObject json) throws JSONException {
        JSONObject parameters = json.optJSONObject("parameters");
        return new Event(json.getJSONArray("name").toString(),
                parameters == null ? null : parameters.toString(),
                Helpers.getDateAsSeconds());
    }

    @Override
    public String toString() {
        return "Event{name=" + nameJSON + ", parameters=" + parametersJSON + ", timestamp=" + timestamp + "}";
    }
}
