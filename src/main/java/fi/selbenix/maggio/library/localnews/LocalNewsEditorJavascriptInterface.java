/*
 * Receives JSON messages from JavaScript running in a WebView and turns a save message into an
 * array of feed ids for the listener. A message with any other name is logged as a warning.
 * Malformed JSON is logged as an error. In both cases the listener is not called.
 */
package fi.selbenix.maggio.library.localnews;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import fi.selbenix.common.Log;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNewsEditorJavascriptInterface {
    private final Handler handler;
    private final Listener listener;

    public interface Listener {
        void onSaveIdList(String[] ids);
    }

    public LocalNewsEditorJavascriptInterface(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        // Bound to the main looper, so posted callbacks run on the UI thread no matter which
        // thread built this object.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public final void postMessage(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (Intrinsics.areEqual(jsonObject.get("name"), "save_local_feed_id_list")) {
                // Expects {"name":..., "payload":{"feed_id_list":[...]}}. A missing payload or
                // list throws JSONException, which is caught below, and nothing is posted.
                JSONArray jsonArray = jsonObject.getJSONObject("payload").getJSONArray("feed_id_list");
                int length = jsonArray.length();
                String[] ids = new String[length];
                // Copies the ids in order. An empty list gives a zero-length array, and that array
                // is still delivered.
                for (int i = 0; i < length; i++) {
                    ids[i] = jsonArray.getString(i);
                }
                // Called from the WebView's JavaScript thread; deliver to the listener on the main thread.
                this.handler.post(() -> this.listener.onSaveIdList(ids));
                return;
            }
            Log.warn("Cannot handle JSON: ".concat(json));
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
