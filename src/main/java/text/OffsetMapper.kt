package text

interface OffsetMapper {
    fun originalToTransformed(i: Int): Int
    fun transformedToOriginal(i: Int): Int
}
