/*
 * Evaluation namespace that layers local values over constants: a name is looked up in localValues
 * first and falls back to constants, and nothing can be written through it.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ReadOnlySplitNamespace implements EvaluationNamespace {
    private final EvaluationNamespace constants;
    private final EvaluationNamespace localValues;

    public ReadOnlySplitNamespace(EvaluationNamespace constants, EvaluationNamespace localValues) {
        Intrinsics.checkNotNullParameter(constants, "constants");
        Intrinsics.checkNotNullParameter(localValues, "localValues");
        this.constants = constants;
        this.localValues = localValues;
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespace
    public Object value(List<String> list) throws EvaluationError.EmptyName {
        return EvaluationNamespace.DefaultImpls.value(this, list);
    }

    @Override // fi.selbenix.maggio.library.n3k.EvaluationNamespace
    public Object get(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        Object local = this.localValues.get(name);
        // A missing or null local falls through to the constant, so a local set to null cannot
        // hide a constant. Example: constant x=5 with no local x gives 5, and a local x=3 gives 3.
        return local == null ? this.constants.get(name) : local;
    }

    public final EvaluationNamespace getConstants() {
        return this.constants;
    }

    public final EvaluationNamespace getLocalValues() {
        return this.localValues;
    }
}
