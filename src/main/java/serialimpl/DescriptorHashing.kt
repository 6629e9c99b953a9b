/*
 * Combines a descriptor's serial name hash with the content hash of its type parameters.
 */
package serialimpl

import descriptors.Descriptor

object DescriptorHashing {
    fun hash(descriptor: Descriptor, typeParameters: Array<Descriptor>): Int =
        31 * descriptor.serialName.hashCode() + typeParameters.contentHashCode()
}
