/*
 * Turns expression values into colours and provides three argument-checked colour functions built
 * on that conversion. colorFromAny is the shared converter. It accepts a packed ARGB int, a string
 * handed to ColorParseKt.parseColor, a ready Color, or a DisplayColorVariants (using its light
 * value), and returns null for anything else. The three AnyFunc instances are created once in the
 * static initializer and handed out by the getters. Each one checks its argument count and
 * converts through colorFromAny. A failed argument is reported by its zero-based index, its value
 * and the expected Kotlin class as text.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.common.appconfig.n3k.Color;
import fi.selbenix.common.appconfig.n3k.ColorVariants;
import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.ColorParseKt;
import fi.selbenix.maggio.library.n3k.DisplayColorVariants;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ColorFunctionsKt {
    private static final AnyFunc colorSingleFunc;
    private static final AnyFunc colorLightDarkFunc;
    private static final AnyFunc colorWithAlphaFunc;

    /**
     * Unpacks an Android ARGB colour int, one byte per channel with alpha in the top byte, and scales
     * each channel to 0..1. Example: 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha about 0.502.
     */
    private static final Color colorFromInt(int i) {
        return new Color(((i >> 16) & 255) / 255.0d, ((i >> 8) & 255) / 255.0d, (i & 255) / 255.0d, ((i >> 24) & 255) / 255.0d);
    }

    /**
     * Returns null for null input and for any unsupported type, and the callers below turn that
     * null into a ParameterConversionFailure. Only the light int of a DisplayColorVariants is
     * used, so its dark value is dropped.
     */
    public static final Color colorFromAny(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Integer) {
            return colorFromInt(((Number) obj).intValue());
        }
        if (obj instanceof String) {
            return ColorParseKt.parseColor((String) obj);
        }
        if (obj instanceof Color) {
            return (Color) obj;
        }
        if (obj instanceof DisplayColorVariants) {
            return colorFromInt(((DisplayColorVariants) obj).getLight());
        }
        return null;
    }

    public static final AnyFunc getColorSingleFunc() {
        return colorSingleFunc;
    }

    public static final AnyFunc getColorLightDarkFunc() {
        return colorLightDarkFunc;
    }

    public static final AnyFunc getColorWithAlphaFunc() {
        return colorWithAlphaFunc;
    }

    static {
        // The companion is read once here and captured by the single-colour function below.
        ColorVariants.Companion companion = ColorVariants.Companion;
        colorSingleFunc = new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> it) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Intrinsics.checkNotNullParameter(it, "args");
                if (it.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, it.size());
                }
                // A null argument passes through as null rather than failing. The two-argument
                // functions below work differently: there a null converts to no colour and raises
                // ParameterConversionFailure.
                if (it.get(0) == null) {
                    return null;
                }
                Color colorFromAny = colorFromAny(it.get(0));
                if (colorFromAny != null) {
                    return companion.single(colorFromAny);
                }
                throw new RunError.ParameterConversionFailure(0, it.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
            }
        };
        colorLightDarkFunc = new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> it) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Intrinsics.checkNotNullParameter(it, "args");
                if (it.size() != 2) {
                    throw new RunError.BadNumberOfArguments(2, it.size());
                }
                // Argument 0 is converted and checked before argument 1, so when both are bad the
                // error names index 0. The pair is built as ColorVariants(first, second) in
                // argument order.
                Color colorFromAny = colorFromAny(it.get(0));
                if (colorFromAny == null) {
                    throw new RunError.ParameterConversionFailure(0, it.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
                }
                Color colorFromAny2 = colorFromAny(it.get(1));
                if (colorFromAny2 != null) {
                    return new ColorVariants(colorFromAny, colorFromAny2);
                }
                throw new RunError.ParameterConversionFailure(1, it.get(1), Reflection.getOrCreateKotlinClass(Color.class).toString());
            }
        };
        colorWithAlphaFunc = new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Double asDouble;
                Intrinsics.checkNotNullParameter(list, "args");
                if (list.size() != 2) {
                    throw new RunError.BadNumberOfArguments(2, list.size());
                }
                // The second argument replaces the colour's alpha outright rather than scaling it.
                // For example, a colour with alpha 0.5 and a second argument of 0.2 gives alpha
                // 0.2, with red, green and blue kept.
                Color colorFromAny = colorFromAny(list.get(0));
                if (colorFromAny != null) {
                    Object obj = list.get(1);
                    if (obj != null) {
                        asDouble = ExpressionEvaluatorKt.asDouble(obj);
                    } else {
                        asDouble = null;
                    }
                    // A null second argument and one that asDouble cannot convert both end here,
                    // reported against the Double class.
                    if (asDouble == null) {
                        throw new RunError.ParameterConversionFailure(1, list.get(1), Reflection.getOrCreateKotlinClass(Double.class).toString());
                    }
                    double doubleValue = asDouble.doubleValue();
                    return new Color(colorFromAny.getRed(), colorFromAny.getGreen(), colorFromAny.getBlue(), doubleValue);
                }
                throw new RunError.ParameterConversionFailure(0, list.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
            }
        };
    }
}
