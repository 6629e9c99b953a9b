/*
 * Declares a factory contract and a reflective allocator that creates objects without running
 * their constructors, so field initializers and init blocks never run.
 */
package construct

interface InstanceFactory {
    fun create(): Any?
}

/** Allocates objects without running a constructor, through sun.misc.Unsafe. */
abstract class UnsafeInstantiator {
    abstract fun instantiate(type: Class<*>): Any

    companion object {
        @JvmField
        val INSTANCE: UnsafeInstantiator = object : UnsafeInstantiator() {
            // Looked up once, when INSTANCE is first initialized; if the class or the field is
            // absent, the reflective call throws at that point.
            private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
                .apply { isAccessible = true }.get(null)
            private val allocateInstance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

            // Every field of the returned object holds its default value: zero, false or null.
            override fun instantiate(type: Class<*>): Any = allocateInstance.invoke(unsafe, type)
        }
    }
}
