/*
 * Resolves a Single once a push token is stored under the push_instance_token preference. The
 * token may already be there, be fetched through FirebaseTokenUpdater, or be written elsewhere and
 * seen through the preference listener. ensureFirebaseId makes a fresh SingleSubject, keeps it in
 * firebaseIdSubject and registers this listener. The fetch callbacks, the listener and a 15-second
 * timeout then race to finish it, each guarded by isCompleted so only the first one counts. Launch
 * progress goes to MaggioLaunchLogListenerHolder, and errors are swallowed on return, so callers
 * always see success.
 */
package fi.selbenix.maggio.library.notifications

import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.LaunchCompletedSteps
import fi.selbenix.maggio.library.LaunchError
import fi.selbenix.maggio.library.MaggioLaunchLogListenerHolder
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

public class FirebaseTokenUpdateListener(private val sharedPreferences: SharedPreferences) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    private val tokenUpdater = FirebaseTokenUpdater()
    private val launchLogListener = MaggioLaunchLogListenerHolder
    /**
     * Holds only the latest ensureFirebaseId call's subject; an earlier one can no longer be
     * reached from the listener.
     */
    private var firebaseIdSubject: SingleSubject<Unit>? = null

    private val hasToken
        get() = sharedPreferences.contains("push_instance_token")

    override fun onSharedPreferenceChanged(
        preferences: SharedPreferences?,
        key: String?,
    ) {
        if (key == "push_instance_token") {
            val token = preferences?.getString("push_instance_token", null)
            // An empty or missing token is ignored and the listener stays registered for a later
            // write.
            if (!token.isNullOrEmpty()) {
                firebaseIdSubject?.let {
                    if (!it.isCompleted) {
                        it.onSuccess(Unit)
                    }
                }
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            }
        }
    }

    public fun ensureFirebaseId(): Single<Unit> {
        launchLogListener.onLogChanged("Ensuring firebase ID")
        val single = SingleSubject.create<Unit>()
        firebaseIdSubject = single
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        // Presence of the key is enough; the stored value is not read.
        if (hasToken) {
            launchLogListener.onLogChanged("Found firebase ID!")
            launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
            single.onSuccess(Unit)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        } else {
            tokenUpdater.updateToken(
                { token ->
                    if (token != null && !hasToken) {
                        if (!single.isCompleted) {
                            // Unregistered before writing, so this same write does not come back
                            // through onSharedPreferenceChanged.
                            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
                            sharedPreferences.edit().putString("push_instance_token", token).apply()
                            launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
                            launchLogListener.onLogChanged("Updating firebase ID, done!")

                            if (!single.isCompleted) {
                                single.onSuccess(Unit)
                            }
                        }
                    } else if (token == null) {
                        launchLogListener.onLogChanged("Updating firebase ID, null ID")
                        if (!single.isCompleted) {
                            single.onError(
                                Exception(LaunchError.FIREBASE_ID_NULL.code),
                            )
                        }
                    }
                },
                {
                    launchLogListener.onLogChanged("Exception getting firebase ID ${it.message}")
                    if (!single.isCompleted) {
                        single.onError(Exception("${LaunchError.FIREBASE_ID_RETRIEVING.code} ${it.message}"))
                    }
                },
            )

            timeoutFetchAfterTimeout(single)
        }
        // Turns null-token, retrieval and timeout errors into success; they only show up in the
        // launch log.
        return single.onErrorReturn { Unit }
    }

    private fun timeoutFetchAfterTimeout(subject: SingleSubject<Unit>) {
        // After 15000 ms (15 s) this fails the subject if nothing else finished it; nothing
        // cancels the post, so it still runs after a success but then does nothing.
        AndroidVersionUtils.currentLooperHandler().postDelayed({
            if (!subject.isCompleted) {
                Log.error("Could not get Firebase id")
                launchLogListener.onLogChanged("Timeout getting firebase ID")
                subject.onError(Exception(LaunchError.FIREBASE_ID_TIMEOUT.code))
            }
        }, 15000L)
    }
}
