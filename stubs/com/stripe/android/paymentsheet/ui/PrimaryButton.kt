// Stand-in for the Stripe Android SDK's PrimaryButton, with the shrunk field that is read.
package com.stripe.android.paymentsheet.ui

class PrimaryButton {
    companion object {
        @JvmField
        val H: Int = 0
    }
}
