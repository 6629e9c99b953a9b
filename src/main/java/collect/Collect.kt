package collect

import java.util.Collections
import java.util.Objects

object CaptureRequestTracker {
    fun checkEntry(key: Any?, value: Any?) {
        Objects.requireNonNull(key, "null key in entry")
        Objects.requireNonNull(value, "null value in entry")
    }
}

/** Insertion-ordered map from a name to its values. */
class CompactMap : LinkedHashMap<String, Any?>() {
    companion object {
        fun create(): CompactMap = CompactMap()
    }
}

class ListBuilder(capacity: Int) {
    val items = ArrayList<Any?>(capacity)

    fun add(element: Any?) {
        items.add(element)
    }
}

interface ListSource : Collection<Any?>

object ListFactory {
    fun copyOf(source: ListSource): List<Any?> = Collections.unmodifiableList(ArrayList(source))

    fun builderWithCapacity(capacity: Int): ListBuilder = ListBuilder(capacity)
}

object Lists {
    fun <T> fromArray(array: Array<T>): MutableList<T> = array.toMutableList()
}

object Joiner {
    /** Joins like joinToString; a set bit of mask leaves that parameter at its default (63: all). */
    fun join(
        items: Iterable<*>,
        separator: CharSequence?,
        prefix: CharSequence?,
        postfix: CharSequence?,
        transform: ((Any?) -> CharSequence)?,
        mask: Int
    ): String = items.joinToString(
        if (mask and 1 != 0) ", " else separator!!,
        if (mask and 2 != 0) "" else prefix!!,
        if (mask and 4 != 0) "" else postfix!!,
        transform = if (mask and 32 != 0) null else transform
    )
}

object MapUtil {
    /** An insertion-ordered map of the pairs; a repeated key keeps its last value. */
    fun <K, V> toMap(vararg pairs: tuple.KeyValuePair<K, V>): Map<K, V> = pairs.associateTo(LinkedHashMap()) { it.first to it.second }
}
