/*
 * Provides an expression function that maps an alignment name to a TextAlignment value. The
 * instance is built once and returned by the getter.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.common.appconfig.n3k.TextAlignment;
import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class TextAlignmentKt {
    private static final AnyFunc textAlignmentFunc = new AnyFunc() {
        @Override
        public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            TextAlignment textAlignment;
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 1) {
                throw new RunError.BadNumberOfArguments(1, args.size());
            }
            // Null passes through as null without failing.
            if (args.get(0) == null) {
                return null;
            }
            Object obj = args.get(0);
            if (obj == null) {
                textAlignment = null;
            } else if (Intrinsics.areEqual(obj, "left")) {
                textAlignment = TextAlignment.LEFT;
            } else if (Intrinsics.areEqual(obj, "center")) {
                textAlignment = TextAlignment.CENTER;
            } else if (Intrinsics.areEqual(obj, "right")) {
                textAlignment = TextAlignment.RIGHT;
            } else if (Intrinsics.areEqual(obj, "justified")) {
                textAlignment = TextAlignment.JUSTIFIED;
            } else {
                textAlignment = null;
            }
            if (textAlignment != null) {
                return textAlignment;
            }
            throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(TextAlignment.class).toString());
        }
    };

    public static final AnyFunc getTextAlignmentFunc() {
        return textAlignmentFunc;
    }
}
