package metadata

import android.content.Context
import cards.AccountRangeStore
import com.stripe.android.networking.PaymentAnalyticsEvent
import util.IndexedSupplier

interface RangeSource

/** Reports card metadata events; its caller hands an implementation in. */
interface MetadataReporter {
    val appContext: Context

    fun report(event: PaymentAnalyticsEvent, publishableKey: String)
}

class RangeLookup(
    val local: IndexedSupplier,
    val remote: RangeSource,
    val fallback: IndexedSupplier,
    val store: AccountRangeStore
)
