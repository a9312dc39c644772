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
    private final Observable<List<String>> updatedIdsObservable;

    public LocalNewsFeedIdListManager(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "preferences");
        this.preferences = sharedPreferences;
        PublishSubject<List<String>> create = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        this.updatedIds = create;
        this.updatedIdsObservable = create;
        this.gson = new Gson();
    }

    public final String[] getIds() {
        String string = this.preferences.getString("richie.local_feed_id_list", null);
        if (string == null) {
            return new String[0];
        }
        Type type = String[].class;
        Object fromJson = this.gson.fromJson(string, type);
        Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
        return (String[]) fromJson;
    }

    public final Observable<List<String>> getUpdatedIdsObservable() {
        return this.updatedIdsObservable;
    }

    public final void save(String[] ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        this.preferences.edit().putString("richie.local_feed_id_list", this.gson.toJson(ids)).apply();
        this.updatedIds.onNext(ArraysKt.toList(ids));
    }
}
