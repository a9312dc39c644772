/*
 * Turns the app config and the current asset pack into a layout-spec `Selection` that subscribers
 * and `layoutSpec` can read. Each time either source emits, the asset's JSON is read on the IO
 * scheduler, but only when the config has no spec of its own. That JSON is then parsed and wrapped
 * on the computation scheduler. The result is delivered on the UI executor into a
 * `BehaviorSubject`, which caches the latest selection for later subscribers.
 */
package fi.selbenix.maggio.library.n3k

import com.google.gson.GsonBuilder
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.appconfig.n3k.GsonSetupKt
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
     * Stays empty until the pipeline first completes, so its value is null until both sources have
     * emitted and the result has reached the UI executor.
     */
    private val specSubject: BehaviorSubject<Selection> = BehaviorSubject.create()

    init {
        /**
         * `combineLatest` emits nothing until both sources have emitted once; after that, a change
         * on either side re-runs the load, parse and select steps with the latest value of the
         * other.
         */
        Observable.combineLatest(appConfigObservable, assetAccessObservable) { appConfig, assetAccess ->
            Pair(appConfig, assetAccess)
        }
            .observeOn(Schedulers.io())
            .map { input -> toLoadResult(input) }
            .observeOn(Schedulers.computation())
            .map { input -> toProcessingResult(input) }
            .map { input -> toSelection(input) }
            .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            .subscribe(specSubject)
    }

    val layoutSpec: LayoutSpecification?
        get() = when (val selection = specSubject.value) {
            null -> null
            is Selection.Spec -> selection.specification
            Selection.NoSpecFound -> null
        }

    override fun subscribeActual(observer: Observer<in Selection>?) {
        // A null observer is dropped without subscribing.
        val observer = observer ?: return
        val upstream = KeepAliveDisposable.WrappingObserver(observer, this)
        specSubject.subscribe(upstream)
    }

    /** The spec of the app config, or the JSON of the asset pack's file that the app config names. */
    private class LoadResult(val layoutSpec: LayoutSpecification?, val assetJson: String?)

    /**
     * The spec carried by the config takes precedence over any asset.
     */
    private fun toLoadResult(input: Pair<N3KConfig, AssetAccess>): LoadResult {
        val (config, assetAccess) = input
        /**
         * The asset is read only when the config has no spec and does name an asset. For example,
         * (spec=null, assetName="x") decodes the bytes for "x" as UTF-8; if `data` gives null,
         * `json` stays null.
         */
        val json = if (config.layoutSpec == null) config.assetName?.let { assetAccess.data(it) }?.toString(Charsets.UTF_8) else null
        return LoadResult(config.layoutSpec, json)
    }

    /** Parses the asset's JSON with the n3k adapters; a spec that does not parse (or is disabled) gives none. */
    private fun toProcessingResult(input: LoadResult): Optional<LayoutSpecification> =
        Optional(input.layoutSpec ?: input.assetJson?.let { json ->
            runCatching { GsonBuilder().also { GsonSetupKt.registerTypeAdapters(it) }.create().fromJson(json, LayoutSpecification::class.java) }
                .onFailure { fi.selbenix.common.Log.warn("Could not parse the layout spec asset", it) }
                .getOrNull()
        })

    /**
     * An empty `Optional`, from no spec, no asset or a failed parse, becomes `NoSpecFound`.
     */
    private fun toSelection(input: Optional<LayoutSpecification>): Selection =
        input.value?.let { Selection.Spec(it) } ?: Selection.NoSpecFound

    sealed class Selection {
        abstract val specification: LayoutSpecification?

        val layoutSpecification: LayoutSpecification?
            get() = specification

        data class Spec(
            override val specification: LayoutSpecification,
        ) : Selection()

        /**
         * A singleton, which lets `layoutSpec` match it as a constant in its `when`.
         */
        object NoSpecFound : Selection() {
            override val specification: LayoutSpecification? = null
        }
    }

    companion object {
        fun makeLive(userProfile: UserProfile): ConfigSelector {
            // `distinctUntilChanged` keeps an unchanged config from triggering another asset read
            // and parse.
            val appConfigObservable = AppConfigListenerObservable(userProfile)
                .map { listenerResult -> listenerResult.toN3KConfig() }
                .distinctUntilChanged()
            // Packs are compared only by `assetsDir`, so a new pack object with the same directory
            // does not rebuild `AssetAccess`.
            val assetAccessObservable = AssetPackHolder.assetPackObservable
                .distinctUntilChanged { pack -> pack.assetsDir }
                .map { AssetAccess.newWithAssetPack(it) }

            return ConfigSelector(appConfigObservable, assetAccessObservable)
        }
    }
}
