/*
 * Handles a WebView file-chooser request by keeping only the page's image and video accept types,
 * asking for the storage write permission on older Android if it is missing, and then launching a
 * system chooser that offers a content picker plus a camera capture entry. The picked or captured
 * URI goes back to the page's ValueCallback, which is then cleared. The pending callback, the
 * filtered types and the camera output URI are shared state. showMediaChooserIfSupported stores
 * them before anything is launched, and the two result callbacks read them and then clear them.
 * Both launchers are registered when the helper is constructed, because the fragment result API
 * needs them registered early in the fragment's lifecycle.
 */
package fi.selbenix.maggio.library.ui

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder

internal class WebViewMediaUploadHelper(fragment: Fragment) {
    private val webViewUploadSupportedMimeTypes = arrayOf("image/", "video/")
    /**
     * Carries the filtered types across the permission round trip. When it is null, no request is
     * pending and showMediaChooser does nothing.
     */
    private var filteredAcceptTypes: List<String>? = null
    /**
     * Only one page request is held at a time. A new request answers the previous one with null
     * before replacing it.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null

    private val localeContext: LocaleContext = LocaleContextHolder.localeContext

    /** See [cameraIntent] */
    private var photoUploadUri: Uri? = null

    private val activityResultLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val insertedPhotoUri = photoUploadUri
        // handleActivityResult reads photoUploadUri to return a camera capture, so it must run
        // before the field is cleared below.
        handleActivityResult(result)
        photoUploadUri = null
        // The inserted camera entry is deleted unless the page was handed it.
        val photoReturned = result.resultCode == Activity.RESULT_OK &&
            (result.data == null || result.data?.dataString == insertedPhotoUri?.toString())
        // For example, a cancelled chooser gives a result code other than RESULT_OK, and a gallery
        // pick returns a different data string. In both cases the empty row that cameraIntent
        // inserted is removed.
        if (insertedPhotoUri != null && !photoReturned) {
            fragment.context?.contentResolver?.delete(insertedPhotoUri, null, null)
        }
    }

    private val writePermissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        fragment.context?.let { context ->
            if (isGranted) {
                showMediaChooser(context)
            } else {
                // Permission denied
                Toast.makeText(context, localeContext.getString(R.string.ui_web_view_media_upload_permission_not_granted), Toast.LENGTH_LONG).show()
            }
        }
        // On a grant, the callback stays pending until the activity result arrives. It is answered
        // with null here only on denial, or when the fragment has no context and the chooser could
        // not be shown.
        if (!isGranted || fragment.context == null) {
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
            filteredAcceptTypes = null
        }
    }

    /**
     * Returns true once it owns the callback, whether the chooser was launched or a permission
     * request is waiting. Returns false when params are null or no accept type is an image or
     * video type, and in that case the new callback is not stored.
     */
    fun showMediaChooserIfSupported(
        context: Context,
        fileUploadCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?,
    ): Boolean {
        // if there is already another file being selected, we should cancel the pending callback
        this.fileUploadCallback?.onReceiveValue(null)
        this.fileUploadCallback = null

        // This runs after the previous callback was cancelled, so even an unsupported request
        // drops any earlier pending one.
        val acceptTypes = params?.acceptTypes ?: return false

        // Some interactives use this intent to capture more than just media. Let's check if any of the MIME types specified are supported for uploading in WebViews.
        val filteredAcceptTypes = mutableListOf<String>()
        for (acceptType in acceptTypes) {
            for (webViewUploadSupportedMimeType in webViewUploadSupportedMimeTypes) {
                if (acceptType.startsWith(webViewUploadSupportedMimeType)) {
                    filteredAcceptTypes.add(acceptType)
                    break
                }
            }
        }

        if (filteredAcceptTypes.isEmpty()) return false

        this.filteredAcceptTypes = filteredAcceptTypes
        this.fileUploadCallback = fileUploadCallback

        // Ask for the write permission first if needed; the chooser is then shown once it is granted.
        if (!requestWritePermissionIfNeededAndContinue(context)) {
            showMediaChooser(context)
        }

        return true
    }

    /** Also stores the camera output URI in [photoUploadUri]. */
    private fun cameraIntent(context: Context): Intent? {
        val newCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val captureExists = newCameraIntent.resolveActivity(context.packageManager) != null
        if (!captureExists) {
            return null
        }

        // Inserts an empty image row for the camera to write into. Its URI is returned to the page
        // only when the camera result comes back without an intent.
        photoUploadUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        newCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUploadUri)

        return newCameraIntent
    }

    /**
     * The camera intent goes into the initial intents, so it is listed next to the apps that can
     * handle the content request.
     */
    private fun chooserIntent(cameraIntent: Intent?, documentChooser: Intent): Intent {
        return Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, documentChooser)
            putExtra(Intent.EXTRA_TITLE, localeContext.getString(R.string.ui_web_view_media_upload))
            putExtra(Intent.EXTRA_INITIAL_INTENTS, if (cameraIntent != null) arrayOf(cameraIntent) else arrayOf())
        }
    }

    private fun contentSelectionIntent(acceptTypes: List<String>): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = acceptTypes[0]

            // Other mimeTypes are delegated to the `EXTRA_MIME_TYPES` intent extra.
            if (acceptTypes.size > 1) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes.subList(1, acceptTypes.size).toTypedArray())
            }
        }
    }

    /**
     * Produces at most one URI, read from the returned intent's data string. The result is null on
     * cancel, or when an OK result has neither a data string nor a camera URI.
     */
    private fun handleActivityResult(result: ActivityResult) {
        val resultUris: Array<Uri>? = if (result.resultCode == Activity.RESULT_OK) {
            val resultIntent = result.data
            if (resultIntent == null) {
                // no new intent was returned -> the user must have taken a photo from a camera
                photoUploadUri?.let { photoUri ->
                    arrayOf(photoUri)
                }
            } else {
                // An intent was returned -> the user has picked a file
                resultIntent.dataString?.let { resultUriString ->
                    arrayOf(Uri.parse(resultUriString))
                }
            }
        } else {
            // User canceled media selection
            null
        }

        fileUploadCallback?.onReceiveValue(resultUris)

        // clean up these refs
        fileUploadCallback = null
        filteredAcceptTypes = null
    }

    /**
     * Returns true only when a permission request was launched, and the caller must then wait for
     * writePermissionLauncher to continue. Returns false when the chooser can be shown right away.
     */
    private fun requestWritePermissionIfNeededAndContinue(context: Context): Boolean {
        // No runtime permission request on Android 11 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return false

        val permissionRequestNeeded = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

        if (permissionRequestNeeded) {
            writePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        return permissionRequestNeeded
    }

    private fun showMediaChooser(context: Context) {
        val filteredAcceptTypes = filteredAcceptTypes ?: return

        // The camera intent is built first, so photoUploadUri is set before the launch and the
        // result callback can find it.
        val cameraIntent = cameraIntent(context)

        val documentChooserIntent = contentSelectionIntent(filteredAcceptTypes)

        val choosingIntent = chooserIntent(cameraIntent, documentChooserIntent)

        activityResultLauncher.launch(choosingIntent)
    }
}
