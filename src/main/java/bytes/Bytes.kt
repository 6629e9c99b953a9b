package bytes

import java.nio.ByteBuffer

object ByteArrays {
    /** Joins the arrays in order, skipping nulls. */
    fun concat(vararg arrays: ByteArray?): ByteArray =
        arrays.fold(ByteArray(0)) { joined, array -> if (array == null) joined else joined + array }

    fun copyRange(from: Int, to: Int, src: ByteArray): ByteArray = src.copyOfRange(from, to)
}

object IntBytes {
    /** Four bytes, big-endian. */
    fun toBytes(v: Int): ByteArray = ByteBuffer.allocate(4).putInt(v).array()
}
