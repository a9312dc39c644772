/*
 * Exposes a set of saved article ids as an evaluation namespace with two functions, "contains" and
 * "toggle". Both functions take exactly one argument and return null when it is null. "contains"
 * checks the observable's current set. "toggle" changes nothing: it only returns a Toggle value,
 * and the constructor's toggle callback runs only when that value is passed to toggleSaved.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

class SavedArticles(val currentArticles: CurrentValueObservable<Set<String>>, private val toggle: (String) -> Unit) : EvaluationNamespace {
    val name: String = "savedArticles"

    // Default instance: empty article set and a no-op toggle handler
    constructor() : this(CurrentValueObservable<Set<String>>(BehaviorSubject.create()), {})

    data class Toggle(var publisherId: String)

    operator fun contains(publisherId: String): Boolean {
        // If the observable holds no set, the id counts as not saved.
        return currentArticles.value?.contains(publisherId) ?: false
    }

    override operator fun get(name: String): Any? {
        return when (name) {
            "contains" -> object : AnyFunc {
                fun invoke(publisherId: String?): Any? {
                    return publisherId?.let(this@SavedArticles::contains)
                }

                override fun run(args: List<Any?>): Any? {
                    if (args.size != 1) {
                        throw RunError.BadNumberOfArguments(1, args.size)
                    }
                    if (args[0] == null) {
                        return null
                    }
                    // A non-String argument casts to null, so the elvis throws. For example,
                    // run(listOf(5)) throws ParameterConversionFailure(0, 5, ...). A String never
                    // reaches the throw, because contains always returns a Boolean.
                    return invoke(args[0] as? String)
                            ?: throw RunError.ParameterConversionFailure(0, args[0], String::class.toString())
                }
            }
            "toggle" -> object : AnyFunc {
                fun invoke(publisherId: String?): Any? {
                    // Only wraps the id. The saved set is updated later, through toggleSaved.
                    return publisherId?.let { Toggle(it) }
                }

                override fun run(args: List<Any?>): Any? {
                    if (args.size != 1) {
                        throw RunError.BadNumberOfArguments(1, args.size)
                    }
                    if (args[0] == null) {
                        return null
                    }
                    return invoke(args[0] as? String)
                            ?: throw RunError.ParameterConversionFailure(0, args[0], String::class.toString())
                }
            }
            else -> null
        }
    }

    /**
     * Passes the wrapped id to the callback given at construction. With the no-argument
     * constructor, this does nothing.
     */
    fun toggleSaved(value: Toggle) {
        toggle(value.publisherId)
    }
}
