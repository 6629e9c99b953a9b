/*
 * Utility objects: a non-null check, a ContextWrapper factory, a descriptor builder that fills
 * element names through a callback, and suppliers and range sources keyed by index.
 */
package util

import android.content.Context
import android.content.ContextWrapper
import cards.AccountRangeStore
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.OpenKind
import metadata.RangeSource

object Checks {
    /** The value, which must have been provided. */
    fun <T> requireProvided(value: T?): T = value ?: throw NullPointerException("Required value was not provided")
}

object ContextFactories {
    fun create(context: Context): Any = ContextWrapper(context)
}

object DescriptorBuilder {
    fun build(
        serialName: String,
        kind: OpenKind,
        typeParameters: Array<Descriptor>,
        builderAction: (MutableList<String>) -> Unit
    ): DescriptorImpl {
        // A name made only of whitespace throws IllegalArgumentException before builderAction
        // runs.
        require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
        val elementNames = ArrayList<String>()
        // The action fills the list in place; for example, SerialLambda with index 0 yields the
        // names type and value.
        builderAction(elementNames)
        return DescriptorImpl(serialName, kind, elementNames, typeParameters)
    }
}

class IndexedSupplier(val index: Int, val store: AccountRangeStore? = null) {
    /**
     * The secondary constructor fixes the index at 0.
     */
    constructor(store: AccountRangeStore) : this(0, store)
}

class IndexedRangeSource(val index: Int) : RangeSource
