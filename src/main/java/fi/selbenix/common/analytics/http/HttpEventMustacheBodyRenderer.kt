package fi.selbenix.common.analytics.http

import com.samskivert.mustache.Escapers
import com.samskivert.mustache.Mustache
import com.samskivert.mustache.Template
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.StringWriter
import java.io.Writer

internal object HttpEventMustacheBodyRenderer {
    private fun writeSha256(fragment: Template.Fragment?, writer: Writer?) {
        if (fragment == null || writer == null) {
            return
        }
        // Hashes the fragment's rendered text, not the raw template source.
        writer.write(Helpers.sha256Hash(fragment.execute()))
    }

    private fun writeFirstNonNull(fragment: Template.Fragment?, writer: Writer?) {
        if (fragment == null || writer == null) {
            return
        }
        val fragmentString = fragment.execute()
        // Chunks are compared untrimmed. Example: "null||abc||def" writes "abc", "null||null"
        // writes "null", and "null ||abc" writes "null ".
        val chunks = fragmentString.split("||")

        for (chunk in chunks) {
            if (chunk != "null") {
                writer.write(chunk)
                return
            }
        }
        writer.write("null")
    }

    private fun writeJsonArray(fragment: Template.Fragment?, writer: Writer?) {
        if (fragment == null || writer == null) {
            return
        }
        // Writes the rendered fragment as-is, or an empty JSON array when it rendered to nothing
        val fragmentString = fragment.execute()

        if (fragmentString == "null" || fragmentString == "") {
            writer.write("[]")
        } else {
            writer.write(fragmentString)
        }
    }

    fun renderTemplate(bodyTemplate: String?, parameters: Map<String, Any>?, jsonifyParameters: Boolean = false): String? {
        val nonNullParameters = parameters ?: return null
        val nonNullBodyTemplate = bodyTemplate ?: return null

        // Copied so the helper lambdas never land in the caller's map. A parameter named sha256,
        // firstNonNull or jsonArray is replaced by the helper.
        var safeParameters = nonNullParameters.toMutableMap()

        try {
            safeParameters["sha256"] = Mustache.Lambda(this::writeSha256)
            safeParameters["firstNonNull"] = Mustache.Lambda(this::writeFirstNonNull)
            safeParameters["jsonArray"] = Mustache.Lambda(this::writeJsonArray)

            // When jsonifying, values are looked up through JsonificatorContext, which resolves
            // dotted keys into nested maps and wraps values as JSON; missing values render as "null".
            val emptyStringProvider: String
            if (jsonifyParameters) {
                safeParameters = JsonificatorContext(safeParameters)
                emptyStringProvider = "null"
            } else {
                emptyStringProvider = ""
            }

            // Escapers.NONE leaves values unescaped, so quotes from jsonified values stay valid
            // JSON. emptyStringProvider from above is the text of missing and null values.
            // Partials cannot be loaded, so a template that uses one fails and the method returns
            // null.
            val compiler = Mustache.compiler().nullValue(emptyStringProvider).withEscaper(Escapers.NONE)

            val template = compiler.compile(nonNullBodyTemplate)

            val builder = StringWriter()
            template.execute(safeParameters, builder)
            return builder.toString()
        } catch (e: Exception) {
            Log.error(e)
            return null
        }
    }
}
