// Stand-in for androidx.lifecycle's SavedStateHandle and its saved-state helper (shrunk name p0_2),
// which no reachable registry serves: an in-memory store of values by key.
package androidx.lifecycle

class SavedStateHandle(initialState: Map<String, Any?> = emptyMap()) {
    private val values = HashMap(initialState)

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = values[key] as T?

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }
}

object p0_2 {
    /** A new saved-state handle for the owner. */
    @JvmStatic
    fun k(owner: Any): SavedStateHandle = SavedStateHandle()
}
