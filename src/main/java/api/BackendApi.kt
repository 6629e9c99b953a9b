package api

import model.ConfirmParams
import model.CreateParams
import model.IntentResult
import request.RequestOptions

/** The payment backend; its caller hands an implementation in. */
interface BackendApi {
    suspend fun submit(params: CreateParams, options: RequestOptions): Result<Any?>
    suspend fun confirmPayment(id: String, params: ConfirmParams, options: RequestOptions): Result<IntentResult>
    suspend fun confirmSetup(id: String, params: ConfirmParams, options: RequestOptions): Result<IntentResult>
}

/** The payments API client; defaultsMask marks the arguments left at their defaults. */
class ApiRepository(
    val context: android.content.Context,
    val publishableKeyProvider: () -> String,
    val option1: Any?,
    val option2: Any?,
    val option3: Any?,
    val option4: Any?,
    val option5: Any?,
    val option6: Any?,
    val option7: Any?,
    val defaultsMask: Int
)

class AnalyticsFactory(val context: android.content.Context, val publishableKey: String, val productUsage: Set<String>)
