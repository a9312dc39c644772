/*
 * Singleton namespace holding no names: get always returns null, so any non-empty value path
 * resolves to null and an empty one throws EmptyName.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class EmptyNamespace implements EvaluationNamespace {
    public static final EmptyNamespace INSTANCE = new EmptyNamespace();

    private EmptyNamespace() {
    }

    @Override
    public Object get(String name) {
        return null;
    }

    @Override
    public Object value(List<String> name) throws EvaluationError.EmptyName {
        return EvaluationNamespace.DefaultImpls.value(this, name);
    }

}
