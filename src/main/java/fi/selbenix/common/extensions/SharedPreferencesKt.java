package fi.selbenix.common.extensions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SharedPreferencesKt {

    /**
     * apply() updates memory at once and writes to disk asynchronously; edits made by editBlock
     * take effect only after this call.
     */
    public static final void editAndApply(final SharedPreferences preferences, final Function1<? super SharedPreferences.Editor, Unit> editBlock) {
        final var editor = preferences.edit();
        editBlock.invoke(editor);
        editor.apply();
    }

    /**
     * commit() writes synchronously and blocks the calling thread; its boolean result is
     * discarded.
     */
    @SuppressLint("ApplySharedPref")
    public static final void editAndCommit(final SharedPreferences preferences, final Function1<? super SharedPreferences.Editor, Unit> editBlock) {
        final var editor = preferences.edit();
        editBlock.invoke(editor);
        editor.commit();
    }
}
