package fi.selbenix.common.extensions

import android.widget.ImageView
import org.json.JSONObject

// The Kotlin extension forms of the Java statics that Kotlin callers use.
fun String?.ifNotNullOrBlank(): String? = StringKt.ifNotNullOrBlank(this)

fun JSONObject.nonEmptyString(key: String): String? = JSONKt.nonEmptyString(this, key)

fun ImageView.setTintColorFromInt(color: Int?) = ViewsKt.setTintColorFromInt(this, color)
