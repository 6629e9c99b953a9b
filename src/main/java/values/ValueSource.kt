/*
 * Declares a single method, current(), that returns a value, possibly null.
 */
package values

fun interface ValueSource {
    fun current(): Any?
}
