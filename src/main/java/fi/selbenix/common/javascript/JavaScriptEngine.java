/*
 * Wraps one QuickJs instance, created with the object, and forwards script evaluation and object
 * binding to it until close releases it. After close the engine field is null, so evaluate returns
 * null and set returns null instead of Unit without touching any engine.
 */
package fi.selbenix.common.javascript;

import fi.selbenix.quickjs.QuickJs;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class JavaScriptEngine {
    private QuickJs engine = QuickJs.create();

    public final void close() {
        QuickJs quickJs = this.engine;
        if (quickJs != null) {
            quickJs.close();
        }
        this.engine = null;
    }

    public final Object evaluate(String script) {
        Intrinsics.checkNotNullParameter(script, "script");
        QuickJs quickJs = this.engine;
        if (quickJs != null) {
            return quickJs.evaluate(script);
        }
        return null;
    }

    public final <T> Unit set(String name, Class<T> type, T obj) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(obj, "obj");
        QuickJs quickJs = this.engine;
        if (quickJs != null) {
            quickJs.set(name, type, obj);
            return Unit.INSTANCE;
        }
        return null;
    }
}
