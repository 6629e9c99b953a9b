/*
 * Functional interface that releases something through a single dispose call.
 */
package release

fun interface Disposer {
    fun dispose()
}
