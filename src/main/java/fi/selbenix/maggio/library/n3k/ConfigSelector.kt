package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.KeepAliveDisposable
import fi.selbenix.maggio.library.AppConfigListenerObservable
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject

class ConfigSelector(
    appConfigObservable: Observable<N3KConfig>,
    assetAccessObservable: Observable<AssetAccess>,
) : Observable<ConfigSelector.Selection>() {
    data class N3KConfig(
        val layoutSpec: LayoutSpecification?,
        val assetName: String?,
    )

    /**
     * Holds the latest selection, so new subscribers and layoutSpec see it at once.
     */
    private val specSubject: BehaviorSubject<Selection> = BehaviorSubject.create()

    init {
        /**
         * Emits only after both sources have emitted, then again whenever either one changes.
         * Loading runs on the io pool, processing and selection run on computation, and results
         * reach subscribers on the UI executor.
         */
        Observable.combineLatest(appConfigObservable, assetAccessObservable) { appConfig, assetAccess ->
            Pair(appConfig, assetAccess)
        }
            .observeOn(Schedulers.io())
            .map { input -> toLoadResult(input) }
            .observeOn(Schedulers.computation())
            .map { input -> toProcessingResult(input) }
            .map { input -> toSelection(input) }
            .observeOn(Schedulers.from(ExecutorPool.INSTANCE.uiExecutor))
            .subscribe(specSubject)
    }

    val layoutSpec: LayoutSpecification?
        get() = when (val selection = specSubject.value) {
            // No selection has arrived yet.
            null -> null
            is Selection.Spec -> selection.specification
            Selection.NoSpecFound -> null
        }

    override fun subscribeActual(observer: Observer<in Selection>?) {
        val observer = observer ?: return
        val upstream = KeepAliveDisposable.WrappingObserver(observer, this)
        specSubject.subscribe(upstream)
    }

    sealed class Selection {
        abstract val specification: LayoutSpecification?

        data class Spec(
            override val specification: LayoutSpecification,
        ) : Selection()

        object NoSpecFound : Selection() {
            override val specification: LayoutSpecification? = null
        }
    }

    companion object {
        fun makeLive(userProfile: UserProfile): ConfigSelector {
            val appConfigObservable = AppConfigListenerObservable(userProfile)
                .map { listenerResult -> listenerResult.toN3KConfig() }
                .distinctUntilChanged()
            val assetAccessObservable = AssetPackHolder.assetPackObservable
                .distinctUntilChanged { pack -> pack.assetsDir }
                .map { AssetAccess.toAssetAccess(it) }

            return ConfigSelector(appConfigObservable, assetAccessObservable)
        }
    }
}
