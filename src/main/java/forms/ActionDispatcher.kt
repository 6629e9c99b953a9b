/*
 * Functional interface that takes a CloseRequested request to dispatch.
 */
package forms

import screen.CloseRequested

fun interface ActionDispatcher {
    fun dispatch(request: CloseRequested)
}
