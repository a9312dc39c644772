/*
 * Stand-in for the shaded QuickJS engine (its natives are Android-only): the members that
 * JavaScriptEngine calls, handed on to Mozilla Rhino in interpreted mode. Results come back as Java
 * values: null for undefined, Integer for whole numbers, Double, Boolean, String, Object[] for
 * arrays.
 */
package fi.selbenix.quickjs;

import java.io.Closeable;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public final class QuickJs implements Closeable {
  private ScriptableObject scope;

  private QuickJs() {
    scope = call(cx -> cx.initStandardObjects());
  }

  public static QuickJs create() {
    return new QuickJs();
  }

  /** Runs the script and returns the value of its last statement. */
  public Object evaluate(String script) {
    return call(cx -> toJava(cx.evaluateString(scope(), script, "?", 1, null)));
  }

  /** Exposes the object to scripts under the name, with the methods of the given interface. */
  public <T> void set(String name, Class<T> type, T object) {
    call(cx -> {
      ScriptableObject.putProperty(scope(), name, new NativeJavaObject(scope(), object, type));
      return null;
    });
  }

  @Override
  public void close() {
    scope = null;
  }

  private ScriptableObject scope() {
    if (scope == null) throw new IllegalStateException("QuickJs is closed");
    return scope;
  }

  private static <R> R call(java.util.function.Function<Context, R> block) {
    return (R) ContextFactory.getGlobal().call(cx -> {
      cx.setOptimizationLevel(-1);
      return block.apply(cx);
    });
  }

  private static Object toJava(Object value) {
    if (value == null || value instanceof Undefined) return null;
    if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
    if (value instanceof ConsString) return value.toString();
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
    }
    if (value instanceof NativeArray) {
      NativeArray array = (NativeArray) value;
      Object[] out = new Object[(int) array.getLength()];
      for (int i = 0; i < out.length; i++) out[i] = toJava(array.get(i, array));
      return out;
    }
    return value;
  }
}
