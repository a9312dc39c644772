package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Emits the user profile's app config on subscription and again after each app config update.
 * The profile holds its listeners weakly; each subscription keeps its own listener alive until
 * it is disposed.
 */
class AppConfigListenerObservable(private val userProfile: UserProfile) : Observable<AppConfigListenerObservable.Result>() {
    /** The app config at the time of the emission; null before the first sync. */
    data class Result(val appConfig: AppConfig?) {
        /** The n3k layout the config names: the asset-pack file holding its layout spec. */
        fun toN3KConfig() = ConfigSelector.N3KConfig(layoutSpec = null, assetName = appConfig?.layoutSpecAsset)
    }

    override fun subscribeActual(observer: Observer<in Result>) {
        val subscription = object : Disposable, UserProfile.AppConfigListener {
            @Volatile
            private var disposed = false

            override fun onAppConfigUpdated() {
                if (!disposed) observer.onNext(Result(userProfile.appConfig))
            }

            override fun dispose() {
                disposed = true
            }

            override fun isDisposed() = disposed
        }
        observer.onSubscribe(subscription)
        userProfile.addAppConfigListener(subscription)
        subscription.onAppConfigUpdated()
    }
}
