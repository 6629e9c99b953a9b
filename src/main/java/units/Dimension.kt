/*
 * Data class that wraps a single float value.
 */
package units

data class Dimension(val value: Float)
