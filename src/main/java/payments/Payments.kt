package payments

import android.content.Context
import android.content.SharedPreferences

/** Where the payment configuration is stored: one preferences file for the whole app. */
class PaymentConfigStorage(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("PaymentConfiguration", Context.MODE_PRIVATE)
}

data class PaymentConfiguration(val publishableKey: String, val accountId: String?) {
    companion object {
        /** The process-wide configuration, null until it is loaded. */
        @Volatile
        var instance: PaymentConfiguration? = null
    }
}
