/*
 * Throws IllegalStateException with the given message whenever the condition is false.
 */
package checks

object Checks {
    fun checkState(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException(message)
    }
}
