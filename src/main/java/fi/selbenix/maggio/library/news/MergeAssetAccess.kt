package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.assetpacks.AssetPack

/**
 * Used for accessing resources in the merge.
 */
data class MergeAssetAccess(private val dataForFile: (String) -> ByteArray?) {
    /**
     * Used for accessing resources in the merge.
     */
    fun data(name: String): ByteArray? {
        // Returns whatever the supplied lookup returns, including null.
        return dataForFile(name)
    }

    companion object {
        /**
         * Lets Java callers reach this without going through Companion.
         */
        @JvmStatic
        internal fun newWithAssetPack(assetPack: AssetPack) = MergeAssetAccess(assetPack::getDataFile)
    }
}
