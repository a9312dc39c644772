package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import kotlin.collections.MapsKt;

/**
 * Combines a namespace that provides the bindings with another that provides constants.
 * On get, the order of precedence is overrides -> constants -> bindings.
 * On set, the value is written to both the bindings and the overrides.
 */
public final class BindingsNamespace implements EvaluationNamespaceWritable {

    private EvaluationNamespaceWritable base;
    private EvaluationNamespace constants;
    private SplitNamespace overrides;

    public BindingsNamespace(@NonNull EvaluationNamespaceWritable base, @NonNull EvaluationNamespace constants) {
        this.base = base;
        this.constants = constants;
        // Overrides start empty, so until set is called, get reads constants before bindings.
        this.overrides = new SplitNamespace(EmptyNamespace.INSTANCE, MapsKt.emptyMap());
    }

    @NonNull
    @Override
    public EvaluationNamespaceWritable copy() {
        // The copy starts with empty overrides, so names set on this instance no longer take
        // precedence over constants there. Constants that are not writable are shared.
        return new BindingsNamespace(this.base.copy(), this.constants instanceof EvaluationNamespaceWritable ? ((EvaluationNamespaceWritable) this.constants).copy() : this.constants);
    }

    @Override
    @Nullable
    public Object get(@NonNull String name) {
        // A null from a layer counts as absent, so a name set to null falls through to the next
        // layer.
        Object val = this.overrides.get(name);
        if (val == null) {
            val = this.constants.get(name);
            if (val == null) {
                val = this.base.get(name);
            }
        }
        return val;
    }

    @Override
    public void set(@NonNull String name, @Nullable Object value) {
        this.base.set(name, value);
        this.overrides.set(name, value);
    }

    @Override
    public Object value(List<String> name) throws EvaluationError.EmptyName {
        return EvaluationNamespaceWritable.DefaultImpls.value(this, name);
    }

}
