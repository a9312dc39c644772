/*
 * Static entry point that builds a WebViewWrapper, callable from Java as a plain static method.
 */
package fi.selbenix.common.webview

import android.content.Context

object WebViewWrapperFactory {
    @JvmStatic
    fun webViewWrapper(context: Context, basePath: String?, nestedScroll: Boolean) = WebViewWrapper(context, basePath, nestedScroll)
}
