// Stand-in for androidx.concurrent's future completer (shrunk name j_2): b sets the value, c the error.
package androidx.concurrent.futures

import java.util.concurrent.CompletableFuture

class j_2(val future: CompletableFuture<Any?> = CompletableFuture()) {
    fun b(value: Any?): Boolean = future.complete(value)

    fun c(error: Throwable): Boolean = future.completeExceptionally(error)
}
