/*
 * Functional interface whose resolve method returns a value that may be null.
 */
package deferred

fun interface DeferredValue {
    fun resolve(): Any?
}
