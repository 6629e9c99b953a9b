/*
 * An interface that supplies an integer and a mutable box for any nullable value.
 */
package runtime

fun interface IntValueHolder {
    fun readInt(): Int
}

class ObservedValue(var value: Any?)
