/*
 * A single-value event enum, a reporter for that event and a handler that holds a provider.
 */
package link

import di.Provider

enum class FlowEvent { CLOSED }

fun interface EventReporter {
    fun report(event: FlowEvent)
}

class LinkHandler(val reporterProvider: Provider<*>)
