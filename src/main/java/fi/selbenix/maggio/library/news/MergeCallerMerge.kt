/*
 * Wraps a merge function that turns merge input strings into one merged string, with a factory
 * that runs a JavaScript merge script over the original feed data and those inputs. Each input is
 * exposed to the engine as a string provider, the script's merge function receives them as one
 * array, and its JSON-stringified result becomes the Single's value; the engine is closed on every
 * path through the script run.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.rxjava.Single

data class MergeCallerMerge(val merge: (dataURLs: List<String>) -> Single<String>) {
    companion object {
        fun javascriptEngine(data: String, asset: String): MergeCallerMerge =
            MergeCallerMerge { mergeDataURLs ->
                if (mergeDataURLs.all { it.isEmpty() }) {
                    Log.debug("Merge URLs returned empty strings, returning original data")
                    Single.just(data)
                } else {
                    val engine = JavaScriptEngine()
                    // Names run mergeData0, mergeData1 and so on in input order, so the script's
                    // inputs array holds the parsed feed data first and then each merge input,
                    // unparsed, at its index plus one.
                    val mergeDataProviderNames = mergeDataURLs.mapIndexed { index, _ -> "mergeData$index" }
                    for ((dataURL, providerName) in mergeDataURLs.zip(mergeDataProviderNames)) {
                        engine.set(providerName, JSStringProvider::class.java, object : JSStringProvider {
                            override fun getString(): String? = dataURL
                        })
                    }
                    engine.set("feedInput", JSStringProvider::class.java, object : JSStringProvider {
                        override fun getString(): String? = data
                    })
                    try {
                        val mergeDataItems = mergeDataProviderNames.map { "$it.getString()" }.joinToString(", ")
                        val inputs = "[JSON.parse(feedInput.getString()), $mergeDataItems]"
                        val evaluation = """
                    $asset
                    var inputs = $inputs;
                    mergeOutput = JSON.stringify(merge(inputs));
            """
                        val mergeOutput = engine.evaluate(evaluation)
                        // A non-string or empty evaluation result counts as a failed merge.
                        if (mergeOutput is String && mergeOutput.isNotEmpty()) {
                            Single.just(mergeOutput)
                        } else {
                            Single.error(MergeCaller.Failure.MergeFailure)
                        }
                    } catch (jsException: Throwable) {
                        Single.error(MergeCaller.Failure.JSException(jsException))
                    } finally {
                        engine.close()
                    }
                }

            }

        interface JSStringProvider {
            fun getString(): String?
        }
    }
}
