// Stand-in for the Stripe Android SDK's analytics event names that this project reports.
package com.stripe.android.networking

enum class PaymentAnalyticsEvent { CardMetadataPublishableKeyAvailable, CardMetadataPublishableKeyUnavailable }
