/*
 * Provides an expression function returning the length of a string or list. Strings are measured
 * in user-perceived characters through an ICU BreakIterator, and lists by element count. The
 * single instance is built once and returned by the getter.
 */
package fi.selbenix.maggio.library.n3k.functions;

import android.icu.text.BreakIterator;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class LengthKt {
    private static final AnyFunc lengthFunc = new AnyFunc() {
        @Override
        public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            Integer valueOf;
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 1) {
                throw new RunError.BadNumberOfArguments(1, args.size());
            }
            // Null passes through as null. Other types, including Map and Set, fail at index 0
            // with the error reported against the Integer class.
            if (args.get(0) == null) {
                return null;
            }
            Object obj = args.get(0);
            if (obj == null) {
                valueOf = null;
            } else if (obj instanceof String) {
                valueOf = Integer.valueOf(stringLength((String) obj));
            } else if (obj instanceof List) {
                valueOf = Integer.valueOf(((Collection) obj).size());
            } else {
                valueOf = null;
            }
            if (valueOf != null) {
                return Integer.valueOf(valueOf.intValue());
            }
            throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
        }
    };

    public static final AnyFunc getLengthFunc() {
        return lengthFunc;
    }

    // Counts user-perceived characters (grapheme clusters).
    private static final int stringLength(String str) {
        // For example, an e followed by a combining acute accent counts as 1, although
        // String.length() gives 2. The string "ab" yields boundaries 1 and 2 and then DONE, giving
        // 2.
        BreakIterator characterInstance = BreakIterator.getCharacterInstance();
        characterInstance.setText(str);
        int i = 0;
        while (true) {
            int next = characterInstance.next();
            boolean hasNext = true;
            // Each boundary after the start ends one character, so an empty string gives 0.
            if (next == BreakIterator.DONE) {
                hasNext = false;
            }
            if (!hasNext) {
                return i;
            }
            i++;
        }
    }
}
