package fi.selbenix.common.utils

import android.os.Handler

// The Kotlin forms (extension, named arguments) of HandlerExtensionsKt's statics.
@JvmName("postDelayedExtension")
fun Handler.postDelayed(delayMillis: Long, block: () -> Unit) = HandlerExtensionsKt.postDelayed(this, delayMillis, block)

fun postDelayed(handler: Handler, delayMillis: Long, block: () -> Unit) = HandlerExtensionsKt.postDelayed(handler, delayMillis, block)
