package fi.selbenix.ads

import fi.selbenix.common.interfaces.ReadWriteKeyValueStore

/**
 * The ad selector script's "window": it reads and writes the global persisted parameters.
 */
internal class AdSelectorJavaInterfaceImpl(
    private val globalParameters: ReadWriteKeyValueStore,
) : SlotAdSelector.AdSelectorJavaInterface {
    override fun richieGlobalParams(key: String): String? = globalParameters.get(key)

    override fun setRichieGlobalParams(key: String, value: String, flags: Int) {
        globalParameters.set(key, value)
    }
}
