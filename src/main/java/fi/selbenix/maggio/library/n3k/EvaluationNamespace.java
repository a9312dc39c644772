/*
 * Defines how expressions look up names. get resolves a single name, and value resolves a path
 * given as a list of names. DefaultImpls.value looks up the first name, turns the result into a
 * namespace with asNamespace and recurses with the rest of the path.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public interface EvaluationNamespace {
    Object get(String name);

    default Object value(List<String> name) throws EvaluationError.EmptyName {
        return DefaultImpls.value(this, name);
    }

    final class DefaultImpls {
        /**
         * A missing name throws NameLookupInContextFailed, and a value that cannot act as a
         * namespace while names remain throws BadType. Errors from deeper levels are rewrapped
         * with the outer key; e.g. for [a, b], a lacking b fails at b and is reported under a.
         */
        private static Object contextValue(final EvaluationNamespace target, final String key, final List<String> path) throws EvaluationError.BadType, NameLookupInContextFailed {
            final Object result = target.get(key);
            if (result == null) {
                throw new NameLookupInContextFailed(key, null);
            }

            final String innerName = CollectionsKt.firstOrNull(path);
            if (innerName != null) {
                EvaluationNamespace namespace = ExpressionEvaluatorKt.asNamespace(result);
                if (namespace == null) {
                    throw new EvaluationError.BadType("EvaluationNamespace", Reflection.getOrCreateKotlinClass(result.getClass()).toString());
                }
                try {
                    final Object innerResult = contextValue(namespace, innerName, CollectionsKt.drop(path, 1));
                    if (innerResult != null) {
                        return innerResult;
                    }
                } catch (Exception e) {
                    throw new NameLookupInContextFailed(key, e);
                }
            }
            // Reached for the last name in the path, since the recursive call above either returns
            // a non-null value or throws.
            return result;
        }

        public static Object value(EvaluationNamespace target, List<String> name) throws EvaluationError.EmptyName {
            String firstName = CollectionsKt.firstOrNull(name);
            if (firstName == null) {
                // An empty path is the only error that escapes, because it is thrown before the
                // try.
                throw EvaluationError.EmptyName.INSTANCE;
            }

            try {
                return contextValue(target, firstName, CollectionsKt.drop(name, 1));
            } catch (Exception e) {
                // Any failed lookup resolves to no value.
                return null;
            }
        }
    }
}
