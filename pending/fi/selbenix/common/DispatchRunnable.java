/*
 * Defers one of two static calls as a Runnable, chosen by the constructor's int: 0 passes f$0 and
 * f$1 as a KeyValueStore and a JSONObject to a KeyValueStore method; any other value passes them
 * as a Function1 and a String to UiThreadTokenProvider$token$1.
 */
package fi.selbenix.common;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        Object obj = this.f$1;
        Object obj2 = this.f$0;
        switch (i) {
            case 0:
                KeyValueStore.$r8$lambda$21TtrJ6YElGbX_0PrFEzU5aZQL4((KeyValueStore) obj2, (JSONObject) obj);
                return;
            default:
                UiThreadTokenProvider$token$1.$r8$lambda$eHNxpFS46l0VpHisIYOuYcCLbCQ((Function1) obj2, (String) obj);
                return;
        }
    }

    /**
     * The int selecting the call sits between the two arguments, not first.
     */
    public DispatchRunnable(Object obj, int i, Object obj2) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }
}
