/*
 * Writable evaluation namespace that reads from and writes to the map it was given, so writes
 * through set show up for anyone sharing that map.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MutableMapNamespace implements EvaluationNamespaceWritable {
    private Map<String, Object> values;

    public MutableMapNamespace(Map<String, Object> values) {
        Intrinsics.checkNotNullParameter(values, "values");
        this.values = values;
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespaceWritable
    public void set(String name, Object value) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.values.put(name, value);
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespaceWritable
    public MutableMapNamespace copy() {
        // Wraps the map returned by copyMutableMap in a new namespace instead of sharing this
        // instance's map.
        return new MutableMapNamespace(EvaluationNamespaceKt.copyMutableMap(this.values));
    }

    @Override
    public Object value(List<String> list) throws EvaluationError.EmptyName {
        return EvaluationNamespaceWritable.DefaultImpls.value(this, list);
    }

    @Override
    public Object get(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return this.values.get(name);
    }

    /**
     * Returns the backing map itself, not a snapshot, so changes to it affect later lookups.
     */
    public final Map<String, Object> getValues() {
        return this.values;
    }
}
