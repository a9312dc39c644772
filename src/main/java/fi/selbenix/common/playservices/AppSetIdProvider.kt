/*
 * Fetches the Play services app set ID as an AppSetInfo through a Single that does not signal
 * errors. Each subscription runs the create block, which asks the AppSet client for a new task;
 * success emits the ID and scope, failure emits AppSetInfo.empty(), and errors thrown in the chain
 * also become an empty info. Results are delivered on UiScheduler.scheduler.
 */
package fi.selbenix.common.playservices

import android.content.Context

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors

import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter

import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Task

object AppSetIdProvider {

    /**
     * Errors raised inside the create block, such as one from AppSet.getClient, are mapped by
     * onErrorReturn to an empty info.
     */
    fun appSetIdentifier(context: Context): Single<AppSetInfo> =
            Single.create<AppSetInfo> { emitter ->
                        AppSetIdProvider.subscribeAppSetId(
                            context,
                            emitter)
                    }
                    .onErrorReturn { error -> appSetIdentifierError(error) }
                    .observeOn(UiScheduler.scheduler)

    private fun subscribeAppSetId(
        context: Context,
        emitter: SingleEmitter<AppSetInfo>
    ) {
        val appSetIdInfo: Task<AppSetIdInfo> =
            AppSet.getClient(context)
                .appSetIdInfo

        appSetIdInfo.run {
            // Both listeners run on the main thread executor, and exactly one of them emits for a
            // given task.
            addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                OnSuccessListener { result: AppSetIdInfo ->
                    emitter.onSuccess(AppSetInfo(result.id, result.scope))
                })

            // A failure still emits, with an empty info
            addOnFailureListener(
                TaskExecutors.MAIN_THREAD,
                OnFailureListener { error ->
                    emitter.onSuccess(AppSetInfo.empty())
                })
        }
    }

    /**
     * The error is discarded, so callers cannot tell a failure from an unavailable ID.
     */
    private fun appSetIdentifierError(e: Throwable): AppSetInfo =
            AppSetInfo.empty()
}
