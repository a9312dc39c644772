/*
 * Builds a LayoutSpecification from a JSON object by reading each named field through the Gson
 * context, then converting the arrays and maps before calling the constructor. Unlike the other
 * deserializers here, it returns null instead of throwing in most failure cases. Null input, a
 * non-object, a disabled spec, or any exception raised while reading all produce null, with a log
 * entry in the last three cases. Only a missing context still throws, so callers must be ready for
 * a null result.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fi.selbenix.common.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LayoutSpecificationDeserializer implements JsonDeserializer<LayoutSpecification> {
    @Override
    public LayoutSpecification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        } else if (context == null) {
            throw new JsonParseException("Context must not be null");
        } else if (!(json instanceof JsonObject)) {
            Log.error("Expected a JSON object for LayoutSepcification, got " + json);
            return null;
        } else {
            try {
                // A missing "enable" gives a null Boolean, so the unboxing in the check below
                // throws and the catch turns it into null.
                Boolean enabled = (Boolean) context.deserialize(((JsonObject) json).get("enable"), Boolean.TYPE);
                // Returning before the other fields are read means a disabled spec need not
                // contain them at all.
                if (!enabled) {
                    Log.info("LayoutSpecification.enable was false, returning null");
                    return null;
                }
                // All fields are read before any null check runs; a field absent from the JSON
                // comes back as null here.
                ItemLayout[] articleLayoutArray = (ItemLayout[]) context.deserialize(((JsonObject) json).get("articleLayouts"), ItemLayout[].class);
                FragmentLayout[] fragmentLayoutArray = (FragmentLayout[]) context.deserialize(((JsonObject) json).get("fragmentLayouts"), FragmentLayout[].class);
                // ignoreArticles is the one field never null-checked below, so it can reach the
                // constructor as null.
                ExpressionTreeNode ignoreArticles = (ExpressionTreeNode) context.deserialize(((JsonObject) json).get("ignoreArticles"), ExpressionTreeNode.class);
                ItemLayout[] titleLayoutArray = (ItemLayout[]) context.deserialize(((JsonObject) json).get("titleLayouts"), ItemLayout[].class);
                ItemLayout[] bannerLayoutArray = (ItemLayout[]) context.deserialize(((JsonObject) json).get("bannerLayouts"), ItemLayout[].class);
                LayoutColor[] colorArray = (LayoutColor[]) context.deserialize(((JsonObject) json).get("colors"), LayoutColor[].class);
                FontFamily[] fontArray = (FontFamily[]) context.deserialize(((JsonObject) json).get("fonts"), FontFamily[].class);
                // TypeToken.getParameterized supplies the generic map and list types that a plain
                // Class literal cannot express, so Gson builds TextStyle values through the
                // registered TextStyleDeserializer rather than raw maps.
                Type textStylesType = TypeToken.getParameterized(HashMap.class, new Type[]{String.class, TextStyle.class}).getType();
                HashMap textStyleMap = (HashMap) context.deserialize(((JsonObject) json).get("textStyles"), textStylesType);
                Type dateFormatListType = TypeToken.getParameterized(ArrayList.class, new Type[]{ConditionalDateFormat.class}).getType();
                Type dateFormatsType = TypeToken.getParameterized(HashMap.class, new Type[]{String.class, dateFormatListType}).getType();
                HashMap conditionalDateFormats = (HashMap) context.deserialize(((JsonObject) json).get("conditionalDateFormats"), dateFormatsType);
                ScreenLayout[] screenLayoutArray = (ScreenLayout[]) context.deserialize(((JsonObject) json).get("screenLayouts"), ScreenLayout[].class);
                ConditionalBindings[] bindingArray = (ConditionalBindings[]) context.deserialize(((JsonObject) json).get("bindings"), ConditionalBindings[].class);
                LayoutModifiers layoutModifiers = (LayoutModifiers) context.deserialize(((JsonObject) json).get("layoutModifiers"), LayoutModifiers.class);
                Type templateMapType = TypeToken.getParameterized(HashMap.class, new Type[]{String.class, Template.class}).getType();
                Type templatesType = TypeToken.getParameterized(ArrayList.class, new Type[]{templateMapType}).getType();
                ArrayList templateList = (ArrayList) context.deserialize(((JsonObject) json).get("templates"), templatesType);
                // Each checkNotNull throws a NullPointerException for an absent field; being an
                // Exception, it lands in the catch below, so one missing required field drops the
                // whole specification.
                Intrinsics.checkNotNull(articleLayoutArray);
                List articles = ArraysKt.toList(articleLayoutArray);
                Intrinsics.checkNotNull(fragmentLayoutArray);
                List fragmentLayouts = ArraysKt.toList(fragmentLayoutArray);
                Intrinsics.checkNotNull(titleLayoutArray);
                List titles = ArraysKt.toList(titleLayoutArray);
                Intrinsics.checkNotNull(bannerLayoutArray);
                List banners = ArraysKt.toList(bannerLayoutArray);
                Intrinsics.checkNotNull(colorArray);
                List colors = ArraysKt.toList(colorArray);
                Intrinsics.checkNotNull(fontArray);
                List fonts = ArraysKt.toList(fontArray);
                Intrinsics.checkNotNull(textStyleMap);
                Map textStyles = MapsKt.toMap(textStyleMap);
                // conditionalDateFormats is checked but passed on as the HashMap itself, while
                // textStyles goes through MapsKt.toMap.
                Intrinsics.checkNotNull(conditionalDateFormats);
                Intrinsics.checkNotNull(screenLayoutArray);
                List screens = ArraysKt.toList(screenLayoutArray);
                Intrinsics.checkNotNull(bindingArray);
                List bindings = ArraysKt.toList(bindingArray);
                Intrinsics.checkNotNull(layoutModifiers);
                Intrinsics.checkNotNull(templateList);
                List templates = CollectionsKt.toList(templateList);
                return new LayoutSpecification(enabled, articles, fragmentLayouts, ignoreArticles, titles, banners, colors, fonts, textStyles, conditionalDateFormats, screens, bindings, layoutModifiers, templates);
            } catch (Exception e) {
                Log.warn("Caught an error parsing LayoutSpecification");
                Log.warn(e);
                return null;
            }
        }
    }
}
