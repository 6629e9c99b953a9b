// Stand-in for the Stripe Android SDK's card scan screen, with the shrunk field that is read.
package com.stripe.android.ui.core.cardscan

import android.app.Activity

open class CardScanActivity : Activity() {
    companion object {
        @JvmField
        val w: Int = 0
    }
}
