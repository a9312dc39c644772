package fi.selbenix.editions

import android.graphics.Bitmap
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable

interface EditionCoverBitmapProvider {
    /** The cover scaled to fit the box, keeping its aspect ratio; completion runs on the main thread. */
    fun coverBitmapForEdition(
        edition: Edition,
        boundingBoxSize: IntSize,
        completion: (image: Bitmap?, error: CoverError?) -> Unit
    ): Cancelable
}

interface EditionCoverProvider : EditionCoverBitmapProvider {
    fun coverBytesForEdition(
        edition: Edition,
        targetSize: IntSize,
        completion: (bytes: ByteArray?, error: CoverError?) -> Unit
    ): Cancelable
}
