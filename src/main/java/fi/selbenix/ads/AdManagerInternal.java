package fi.selbenix.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * Stand-in for the ad service's internal base of AdManager: the members AdManager overrides.
 */
public abstract class AdManagerInternal {
    public abstract Executor getExecutor();

    public abstract RichieMraidEventProcessor getEventProcessor();

    public abstract void addErrorAnalyticsEvent(JSONArray namePath, JSONObject parameters);
}
