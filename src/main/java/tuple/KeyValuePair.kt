/*
 * Immutable, covariant pair of two values, compared and hashed by both fields.
 */
package tuple

data class KeyValuePair<out A, out B>(val first: A, val second: B)
