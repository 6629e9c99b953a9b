package app.serial

import flows.MutableFlowState
import kotlin.reflect.KClass

class BaseClassSerializer(val baseClass: KClass<*>)

/** A descriptor's element builder; index 0 adds the polymorphic elements "type" and "value". */
class SerialLambda(val index: Int, val arg: Any?) : (MutableList<String>) -> Unit {
    override fun invoke(elementNames: MutableList<String>) {
        if (index == 0) {
            elementNames.add("type")
            elementNames.add("value")
        }
    }
}

class StateSource(val store: Store) {
    class Store(val holder: Holder)

    class Holder(val flow: MutableFlowState)
}
