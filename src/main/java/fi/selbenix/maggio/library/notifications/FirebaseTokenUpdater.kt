/*
 * Requests the Firebase Messaging token and hands it, or the failure, to the caller's callbacks on
 * the main thread, keeping the pending Task in instanceIdTask until it finishes.
 */
package fi.selbenix.maggio.library.notifications

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.messaging.FirebaseMessaging
import fi.selbenix.maggio.library.Librarian

class FirebaseTokenUpdater {
    var instanceIdTask: Task<String>? = null

    fun updateToken(
        completion: (String?) -> Unit,
        error: (Exception) -> Unit,
    ) {
        val token = FirebaseMessaging.getInstance().token
        token
            .addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
                completion(it)
                instanceIdTask = null
            }
            .addOnFailureListener(TaskExecutors.MAIN_THREAD) {
                // Failures are reported through Librarian before the error callback runs.
                Librarian.reportError("Error getting Firebase ID", it)
                error(it)
                instanceIdTask = null
            }
        instanceIdTask = token
    }
}
