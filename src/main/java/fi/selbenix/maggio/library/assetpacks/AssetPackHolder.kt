package fi.selbenix.maggio.library.assetpacks

/** The asset pack that the last app config sync downloaded. */
internal object AssetPackHolder {
    @JvmStatic
    var assetPack: AssetPack? = null
        private set

    @JvmStatic
    fun injectAssetPack(assetPack: AssetPack) {
        this.assetPack = assetPack
    }
}
