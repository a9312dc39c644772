/*
 * Gson deserializer that turns a JSON array of rule objects into a list of RemoteReporting.Rule,
 * each with an action, a matcher and child rules. filterRules walks the array, reads each object's
 * action and matcher, and recurses into a "filter_rules" array when one is present, so rules can
 * nest to any depth. Malformed input surfaces as runtime exceptions from the Gson accessors, or as
 * IllegalStateException for an unknown action, not as JsonParseException.
 */
package fi.selbenix.common.appconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

final class RuleDeserializer implements JsonDeserializer<List<? extends RemoteReporting.Rule>> {
    @Override
    public List<RemoteReporting.Rule> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // The top-level element is treated the same way as any nested "filter_rules" array.
        return filterRules(json);
    }

    public RuleDeserializer() {}

    private final RemoteReporting.Action action(JsonObject jsonObject) {
        // A missing "action" key makes get return null, so this line throws NullPointerException.
        String asString = jsonObject.get("action").getAsString();
        Intrinsics.checkNotNullExpressionValue(asString, "getAsString(...)");
        // Lower-casing with Locale.ROOT keeps the match independent of the device locale, so
        // "ENABLE" and "Enable" both become Enable.
        String lowerCase = asString.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (Intrinsics.areEqual(lowerCase, "enable")) {
            return RemoteReporting.Action.Enable.INSTANCE;
        }
        if (Intrinsics.areEqual(lowerCase, "disable")) {
            return RemoteReporting.Action.Disable.INSTANCE;
        }
        throw new IllegalStateException("Unknown action: " + jsonObject.get("action"));
    }

    private final List<RemoteReporting.Rule> filterRules(JsonElement jsonElement) {
        // The input must be a JSON array; getAsJsonArray throws IllegalStateException for anything
        // else.
        Iterable<JsonElement> jsonArray = jsonElement.getAsJsonArray();
        Intrinsics.checkNotNullExpressionValue(jsonArray, "getAsJsonArray(...)");
        // This first pass converts every element to an object, so one non-object element fails the
        // parse before any rule is built.
        ArrayList<JsonObject> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(jsonArray, 10));
        for (JsonElement element : jsonArray) {
            arrayList.add(element.getAsJsonObject());
        }
        ArrayList<RemoteReporting.Rule> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        for (JsonObject json : arrayList) {
            Intrinsics.checkNotNull(json);
            RemoteReporting.Action action = action(json);
            RemoteReporting.Matcher matcher = matcher(json);
            // A rule without a "filter_rules" array gets an empty child list, and a "filter_rules"
            // value that is not an array is ignored.
            List execute = EmptyList.INSTANCE;
            if (json.has("filter_rules") && json.get("filter_rules").isJsonArray()) {
                JsonArray json2 = json.get("filter_rules").getAsJsonArray();
                Intrinsics.checkNotNullExpressionValue(json2, "getAsJsonArray(...)");
                execute = filterRules(json2);
            }
            arrayList2.add(new RemoteReporting.Rule(action, matcher, execute));
        }
        return arrayList2;
    }

    private final RemoteReporting.Matcher matcher(JsonObject jsonObject) {
        RemoteReporting.Matcher matcher;
        // Matchers are tried in this order: "all" set to true, then "context_key", then
        // "message_has_prefix", and otherwise None. "all": false falls through, so
        // {"all":false,"message_has_prefix":"x"} gives MessagePrefix("x").
        if (jsonObject.has("all") && jsonObject.get("all").getAsBoolean()) {
            matcher = RemoteReporting.Matcher.All.INSTANCE;
        } else if (jsonObject.has("context_key")) {
            String nullable = jsonObject.get("context_key").getAsString();
            // Adding "context_value" narrows the matcher from a key check to a key and value pair.
            if (jsonObject.has("context_value")) {
                Intrinsics.checkNotNull(nullable);
                String asString = jsonObject.get("context_value").getAsString();
                Intrinsics.checkNotNullExpressionValue(asString, "getAsString(...)");
                matcher = new RemoteReporting.Matcher.ContextKeyValue(nullable, asString);
            } else {
                Intrinsics.checkNotNull(nullable);
                matcher = new RemoteReporting.Matcher.ContextKey(nullable);
            }
        } else if (jsonObject.has("message_has_prefix")) {
            String asString2 = jsonObject.get("message_has_prefix").getAsString();
            Intrinsics.checkNotNullExpressionValue(asString2, "getAsString(...)");
            matcher = new RemoteReporting.Matcher.MessagePrefix(asString2);
        } else {
            // An object with none of the recognized keys gets the None matcher instead of failing.
            matcher = RemoteReporting.Matcher.None.INSTANCE;
        }
        return matcher;
    }
}
