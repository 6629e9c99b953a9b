package dispatch

import java.util.concurrent.Executor
import java.util.concurrent.ForkJoinPool

object DispatcherRegistry {
    val defaultDispatcher: Executor = ForkJoinPool.commonPool()
}
