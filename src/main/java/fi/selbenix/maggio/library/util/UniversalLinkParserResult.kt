/*
 * Models each outcome of parsing a universal link as one case of a closed hierarchy, which lets
 * UniversalLinkOpener dispatch with an exhaustive when. Only SectionFrontUrl can be parceled. It
 * writes the path, then the parameter count, then alternating keys and values, and CREATOR reads
 * them back in that same order. urlWithBase rebuilds a URL string from the path and parameters.
 */
package fi.selbenix.maggio.library.util

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

internal sealed class UniversalLinkParserResult {
    object None : UniversalLinkParserResult()

    class Article(val id: String) : UniversalLinkParserResult()

    class SectionFront(val tabId: String) : UniversalLinkParserResult()

    class SectionFrontUrl(val path: String, val params: Map<String, Any>) : UniversalLinkParserResult(), Parcelable {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(path)
            // The count is written first so createFromParcel knows how many key and value pairs to
            // read.
            out.writeInt(params.size)
            for ((key, value) in params) {
                out.writeString(key)
                out.writeValue(value)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * With a base, the path is appended as already-encoded segments and each parameter is
         * added as a query pair using its value's toString. For example, path sport with params
         * {page=2} ends up as /sport?page=2 after the base.
         */
        fun urlWithBase(baseUrl: String?): String {
            if (baseUrl != null) {
                val builder = Uri.parse(baseUrl).buildUpon().apply {
                    appendEncodedPath(path)
                    for ((name, value) in params) {
                        appendQueryParameter(name, value.toString())
                    }
                }
                return builder.build().toString()
            }

            // Without a base, the path itself is parsed as the URI and only the query parameters
            // are added to it.
            val uriBuilder = Uri.parse(path).buildUpon().apply {
                for ((name, value) in params) {
                    appendQueryParameter(name, value.toString())
                }
            }
            return uriBuilder.build().toString()
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SectionFrontUrl> {
                override fun createFromParcel(`in`: Parcel): SectionFrontUrl {
                    val path = `in`.readString()
                    val paramsCount = `in`.readInt()
                    // Keys and values are read as nullable into a LinkedHashMap sized by the
                    // count, which keeps the written order, and the map is then cast without a
                    // check.
                    val params = LinkedHashMap<String?, Any?>(paramsCount)
                    for (i in 0 until paramsCount) {
                        // readValue is given this class's loader so it can restore values whose
                        // types come from this module.
                        params[`in`.readString()] = `in`.readValue(
                            SectionFrontUrl::class.java.classLoader
                        )
                    }
                    @Suppress("UNCHECKED_CAST")
                    return SectionFrontUrl(path!!, params as Map<String, Any>)
                }

                override fun newArray(size: Int): Array<SectionFrontUrl?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class Edition(val id: String, val page: Int) : UniversalLinkParserResult()

    class SectionAsset(val name: String) : UniversalLinkParserResult()
}
