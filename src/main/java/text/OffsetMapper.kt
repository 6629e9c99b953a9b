/*
 * Maps text offsets both ways, from original to transformed text and back.
 */
package text

interface OffsetMapper {
    fun originalToTransformed(offset: Int): Int
    fun transformedToOriginal(offset: Int): Int
}
