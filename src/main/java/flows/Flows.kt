package flows

class MutableFlowState(initial: Any?) {
    @Volatile
    var value: Any? = initial
}

/** A read-only view of a mutable state. */
class ReadOnlyFlowState(private val source: MutableFlowState) {
    val value: Any? get() = source.value
}

object StateFlows {
    fun mutableOf(initial: Any?): MutableFlowState = MutableFlowState(initial)
}
