/*
 * Stores the local news feed id list in SharedPreferences as a Gson JSON string array and
 * announces each saved list. getIds reads the stored JSON back into an array. save writes the
 * array, then emits the same ids as a List through a PublishSubject exposed as an Observable. Only
 * subscribers present at the moment of saving receive that list.
 */
package fi.selbenix.maggio.library.localnews;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class LocalNewsFeedIdListManager {
    private final Gson gson;
    private final SharedPreferences preferences;
    private final PublishSubject<List<String>> updatedIds;
    /**
     * Same object as updatedIds, held under the Observable type for callers that only subscribe.
     */
    private final Observable<List<String>> updatedIdsObservable;

    public LocalNewsFeedIdListManager(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.preferences = preferences;
        PublishSubject<List<String>> subject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject, "create(...)");
        this.updatedIds = subject;
        this.updatedIdsObservable = subject;
        this.gson = new Gson();
    }

    public final String[] getIds() {
        // Before anything has been saved the key is absent, and an empty array is returned instead
        // of null.
        String json = this.preferences.getString("richie.local_feed_id_list", null);
        if (json == null) {
            return new String[0];
        }
        Type type = String[].class;
        Object fromJson = this.gson.fromJson(json, type);
        Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
        return (String[]) fromJson;
    }

    public final Observable<List<String>> getUpdatedIdsObservable() {
        return this.updatedIdsObservable;
    }

    public final void save(String[] ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getIds already sees the new list when subscribers are notified below.
        this.preferences.edit().putString("richie.local_feed_id_list", this.gson.toJson(ids)).apply();
        this.updatedIds.onNext(ArraysKt.toList(ids));
    }
}
