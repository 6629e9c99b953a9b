/*
 * A singleton close event and a functional handler that receives it.
 */
package events

class CloseEvent private constructor() {
    companion object {
        val instance = CloseEvent()
    }
}

fun interface EventHandler {
    fun handle(event: CloseEvent)
}
