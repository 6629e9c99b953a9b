/*
 * Network client settings, request options, and a volatile analytics session id that is random at
 * startup and can be replaced.
 */
package network

import java.util.UUID
import scheduling.IoScheduler

class NetworkClient(val io: IoScheduler, val option: Any?, val timeoutSeconds: Int)

object AnalyticsSession {
    @Volatile
    var sessionId: UUID = UUID.randomUUID()
}

class RequestExecutor

data class RequestOptions(val flags: Int, val apiKey: String, val accountId: String?)
