// Stand-in for the Stripe Android SDK's card scan screen.
package com.stripe.android.ui.core.cardscan

import android.app.Activity

open class CardScanActivity : Activity()
