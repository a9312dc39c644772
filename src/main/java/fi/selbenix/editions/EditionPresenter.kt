/*
 * Each opening call comes in two forms, with and without a start page. Results arrive through
 * callbacks with either a value or an OpenError.
 */
package fi.selbenix.editions

import android.content.Context
import android.content.Intent
import fi.selbenix.common.interfaces.Cancelable

/** Downloads editions and opens downloaded ones in the reader. */
interface EditionPresenter {
    /**
     * The returned handle is nullable, so callers must cope with getting nothing to cancel.
     */
    fun downloadEdition(edition: Edition, downloadProgressListener: DownloadProgressListener): Cancelable?

    fun getOpenEditionIntent(edition: Edition, onIntentReady: (intent: Intent?, error: OpenError?) -> Unit)

    fun getOpenEditionIntent(edition: Edition, page: Int, onIntentReady: (intent: Intent?, error: OpenError?) -> Unit)

    fun openEdition(edition: Edition, context: Context, onFinishedOpening: (error: OpenError?) -> Unit)

    fun openEdition(edition: Edition, context: Context, page: Int, onFinishedOpening: (error: OpenError?) -> Unit)
}
