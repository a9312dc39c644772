/*
 * Read-only evaluation namespace backed by a map from names to values. Name paths passed to value
 * are resolved by the interface's default logic, which sits on top of get.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

public final class MapNamespace implements EvaluationNamespace {
    private Map<String, ? extends Object> values;

    public MapNamespace(Map<String, ? extends Object> values) {
        Intrinsics.checkNotNullParameter(values, "values");
        this.values = values;
    }

    public MapNamespace() {
        this(MapsKt.emptyMap());
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespace
    public Object value(List<String> list) throws EvaluationError.EmptyName {
        return EvaluationNamespace.DefaultImpls.value(this, list);
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespace
    public Object get(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Returns null both for a missing name and for a name mapped to null.
        return this.values.get(name);
    }

    public final Map<String, Object> getValues() {
        return (Map<String, Object>) this.values;
    }

    /**
     * Copies this map, puts other's entries over it, and swaps the copy in, so other wins on a
     * shared key; the map held before is not modified, and a map obtained earlier from getValues
     * keeps the old contents.
     */
    public final void overrideWith(MapNamespace other) {
        Intrinsics.checkNotNullParameter(other, "other");
        Map mutableMap = MapsKt.toMutableMap(this.values);
        mutableMap.putAll(other.values);
        this.values = mutableMap;
    }
}
