/*
 * Builds the table of names that expressions can look up: fixed colours and booleans, platform
 * constants, macro objects and callable functions wrapped as AnyFunc or by helper wrappers.
 * makeStandardFunctions puts the map behind a MapNamespace. Each inline AnyFunc checks its
 * argument count first and throws BadNumberOfArguments with the expected and actual counts. It
 * then casts each argument, and on failure throws ParameterConversionFailure with the argument
 * index, the value and the expected class name. Every inline single-argument function returns null
 * for a null argument instead of failing.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.n3k.functions.DateFunctionsKt.areSameDay
import fi.selbenix.maggio.library.n3k.functions.ColorFunctionsKt.getColorLightDarkFunc
import fi.selbenix.maggio.library.n3k.functions.ColorFunctionsKt.getColorSingleFunc
import fi.selbenix.maggio.library.n3k.functions.ColorFunctionsKt.getColorWithAlphaFunc
import fi.selbenix.maggio.library.n3k.functions.GetAttrKt.getGetAttrFunc
import fi.selbenix.maggio.library.n3k.functions.IsEmptyKt.isEmptyFunc
import fi.selbenix.maggio.library.n3k.functions.IsNilKt.isNilFunc
import fi.selbenix.maggio.library.n3k.functions.DateFunctionsKt.isSameYear
import fi.selbenix.maggio.library.n3k.functions.DateFunctionsKt.isToday
import fi.selbenix.maggio.library.n3k.functions.LengthKt.getLengthFunc
import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt.numberAsInt
import fi.selbenix.maggio.library.n3k.functions.roundFunc
import fi.selbenix.maggio.library.n3k.functions.TextAlignmentKt.getTextAlignmentFunc
import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt.wrapDoubleDoubleDoubleFunc2
import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt.wrapDoubleDoubleFunc1
import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt.wrapIntBoolFunc1
import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt.wrapStringStringFunc1
import fi.selbenix.maggio.library.n3k.functions.ZeroPadKt.getZeroPadFunc
import fi.selbenix.maggio.library.n3k.macros.DateFormat
import fi.selbenix.maggio.library.n3k.macros.Filter
import fi.selbenix.maggio.library.n3k.macros.If
import fi.selbenix.maggio.library.n3k.macros.LastWhere
import fi.selbenix.maggio.library.n3k.macros.OptMap

import java.util.Date
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The default environment is taken when this is called, and the namespace gets a newly built map
 * each time.
 */
fun makeStandardFunctions(environment: FunctionEnvironment = DynamicFunctionEnvironment): MapNamespace =
        MapNamespace(makeStandardFunctionsMap(environment))

/**
 * Every call creates a new map and new function instances. Only lowercase and uppercase capture
 * the environment, and they read its locale each time they run, not when the map is built.
 */
fun makeStandardFunctionsMap(environment: FunctionEnvironment = DynamicFunctionEnvironment): Map<String, Any> = mapOf(
        // Literal values
        "clearColor" to DisplayColorVariants.clear,
        "amberColor" to DisplayColorVariants.single(0xffffbf00.toInt()),
        "azureColor" to DisplayColorVariants.single(0xff007fff.toInt()),
        "blueColor" to DisplayColorVariants.single(0xff0000ff.toInt()),
        "blackColor" to DisplayColorVariants.single(0xff000000.toInt()),
        "cadmiumColor" to DisplayColorVariants.single(0xffe30022.toInt()),
        "celadonColor" to DisplayColorVariants.single(0xfface1af.toInt()),
        "cyanColor" to DisplayColorVariants.single(0xff00ffff.toInt()),
        "greenColor" to DisplayColorVariants.single(0xff00ff00.toInt()),
        "indigoColor" to DisplayColorVariants.single(0xff4b0082.toInt()),
        "lavenderColor" to DisplayColorVariants.single(0xfff4bbff.toInt()),
        "limeColor" to DisplayColorVariants.single(0xffbfff00.toInt()),
        "magentaColor" to DisplayColorVariants.single(0xffff00ff.toInt()),
        "orangeColor" to DisplayColorVariants.single(0xffffa500.toInt()),
        "pinkColor" to DisplayColorVariants.single(0xffffc0cb.toInt()),
        "redColor" to DisplayColorVariants.single(0xffff0000.toInt()),
        "violetColor" to DisplayColorVariants.single(0xffee82ee.toInt()),
        "whiteColor" to DisplayColorVariants.single(0xffffffff.toInt()),
        "yellowColor" to DisplayColorVariants.single(0xffffff00.toInt()),
        "false" to false,
        "true" to true,
        // Special
        "platform" to "Android",
        "version" to 2024040140,
        "dateFormat" to DateFormat,
        "filter" to Filter.INSTANCE,
        "if" to If.INSTANCE,
        "lastWhere" to LastWhere.INSTANCE,
        "optMap" to OptMap.INSTANCE,
        // Functions
        "areSameDay" to AnyFunc { args ->
            if (args.size != 2) throw RunError.BadNumberOfArguments(2, args.size)
            // There is no null pass-through here: a null argument fails the Date cast and is
            // reported as a conversion failure at index 0.
            val first = args[0] as? Date
                    ?: throw RunError.ParameterConversionFailure(0, args[0], Date::class.toString())
            // A failure on the second argument reports index 1, so the caller can tell which date
            // was wrong.
            val second = args[1] as? Date
                    ?: throw RunError.ParameterConversionFailure(1, args[1], Date::class.toString())
            // The Boolean from the day comparison is the lambda's result.
            areSameDay(first, second)
        },
        "ceil" to wrapDoubleDoubleFunc1(::ceil),
        "color" to getColorSingleFunc(),
        "colorLightDark" to getColorLightDarkFunc(),
        "colorWithAlpha" to getColorWithAlphaFunc(),
        "double" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // The explicit null branch is needed because the safe call would otherwise give null,
            // and the elvis would turn that into an error. With this branch, null in gives null
            // out, and only a non-null value that asDouble cannot convert throws.
            if (args[0] == null) null else
                args[0]?.let { asDouble(it) } ?: throw RunError.ParameterConversionFailure(0, args[0], Double::class.toString())
        },
        "floor" to wrapDoubleDoubleFunc1(::floor),
        "font" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // Any String is accepted unchanged, and no check is made that it names a real font.
            if (args[0] == null) null else
                args[0] as? String ?: throw RunError.ParameterConversionFailure(0, args[0], String::class.toString())
        },
        "getAttr" to getGetAttrFunc(),
        "int" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // numberAsInt signals an unconvertible value with null, which the elvis turns into a
            // conversion failure naming Int.
            if (args[0] == null) null else
                numberAsInt(args[0]) ?: throw RunError.ParameterConversionFailure(0, args[0], Int::class.toString())
        },
        "isEmpty" to isEmptyFunc(),
        "isEven" to wrapIntBoolFunc1 { it: Int -> it % 2 == 0 },
        "isNil" to isNilFunc(),
        "isOdd" to wrapIntBoolFunc1 { it: Int -> it % 2 != 0 },
        "isSameYear" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // The if-else is the lambda's value, so a null date yields null rather than false.
            if (args[0] == null) null else {
                val date = args[0] as? Date
                        ?: throw RunError.ParameterConversionFailure(0, args[0], Date::class.toString())
                // Only one date is taken, so the comparison target comes from inside isSameYear.
                isSameYear(date)
            }
        },
        "isToday" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            if (args[0] == null) null else {
                val date = args[0] as? Date
                        ?: throw RunError.ParameterConversionFailure(0, args[0], Date::class.toString())
                // Like isSameYear, this takes a single date and gives null for null input.
                isToday(date)
            }
        },
        "length" to getLengthFunc(),
        "lowercase" to wrapStringStringFunc1 { input: String -> input.lowercase(environment.locale) },
        "max" to wrapDoubleDoubleDoubleFunc2 { a: Double, b: Double -> max(a, b) },
        "min" to wrapDoubleDoubleDoubleFunc2 { a: Double, b: Double -> min(a, b) },
        "not" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // Null gives null rather than false. True gives false. A non-Boolean such as 1 throws
            // rather than being treated as truthy.
            if (args[0] == null) null else
                !(args[0] as? Boolean
                        ?: throw RunError.ParameterConversionFailure(0, args[0], Boolean::class.toString()))
        },
        "round" to roundFunc,
        "textAlignment" to getTextAlignmentFunc(),
        "uppercase" to wrapStringStringFunc1 { input: String -> input.uppercase(environment.locale) },
        "url" to AnyFunc { args ->
            if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
            // This has the same behaviour as font: a String passes through untouched, and no URL
            // parsing or validation is done.
            if (args[0] == null) null else
                args[0] as? String ?: throw RunError.ParameterConversionFailure(0, args[0], String::class.toString())
        },
        "zeroPad" to getZeroPadFunc()
)
