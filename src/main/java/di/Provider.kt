package di

interface Provider<T> {
    fun get(): T
}

/** What a provider builds its object from. */
class ProviderArgs(val arg: Any?)
