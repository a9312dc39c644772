/*
 * Gson target holding the JSON "articles" array as untyped, mutable key-value maps.
 */
package fi.selbenix.maggio.library.news

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class ArticlesDocument(
    @SerializedName("articles")
    val articles: List<MutableMap<String, Any?>>?,
)
