/*
 * Describes serializable shapes: a plain descriptor with element names and type parameters, and a
 * contextual one tied to a base class.
 */
package descriptors

import kotlin.reflect.KClass

interface Descriptor {
    val serialName: String
}

class OpenKind private constructor() {
    override fun toString() = "OPEN"

    companion object {
        val instance = OpenKind()
    }
}

class DescriptorImpl(
    override val serialName: String,
    val kind: OpenKind,
    val elementNames: List<String>,
    val typeParameterDescriptors: Array<Descriptor>
) : Descriptor

/** A descriptor bound to the base class it describes. */
class ContextualDescriptor(val original: Descriptor, val baseClass: KClass<*>) : Descriptor {
    /**
     * For example, an original named "Poly" with base class Shape yields "Poly<Shape>".
     */
    override val serialName = "${original.serialName}<${baseClass.simpleName}>"
}
