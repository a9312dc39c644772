package fi.selbenix.maggio.library.assetpacks

import fi.selbenix.maggio.library.n3k.AssetAccess
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/** The asset pack that the last app config sync downloaded. */
internal object AssetPackHolder {
    private val assetPackSubject = BehaviorSubject.create<AssetPack>()
    private var cachingAssetAccess: Pair<AssetPack, AssetAccess>? = null

    @get:JvmName("assetPackValue")
    var assetPack: AssetPack? = null
        private set

    fun getAssetPack(): AssetPack? = assetPack

    /** Emits the current pack (once there is one) and each pack injected later. */
    val assetPackObservable: Observable<AssetPack> = assetPackSubject

    /** An asset access that caches what it reads from the current pack; null without a pack. */
    @Synchronized
    fun getCachingAssetAccess(): AssetAccess? {
        val pack = assetPack ?: return null
        cachingAssetAccess?.takeIf { it.first === pack }?.let { return it.second }
        return AssetAccess.newCachingWithAssetPack(pack).also { cachingAssetAccess = pack to it }
    }

    @JvmStatic
    fun injectAssetPack(assetPack: AssetPack) {
        this.assetPack = assetPack
        assetPackSubject.onNext(assetPack)
    }
}
