/*
 * Implements BillingText by resolving each billing message from the generated string resources
 * through getStringOutsideComposable, so callers outside a composable can still get localized
 * text. Dialog-style cases return a title-to-message Pair, while the no-subscription and formatted
 * cases return one string. The object holds no state, so every call looks its strings up again.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.currency_disclaimer
import zentetro.composeapp.generated.resources.day
import zentetro.composeapp.generated.resources.days
import zentetro.composeapp.generated.resources.desktop_billing_already_pro_message
import zentetro.composeapp.generated.resources.desktop_billing_already_pro_title
import zentetro.composeapp.generated.resources.error_purchase_unknown_message
import zentetro.composeapp.generated.resources.error_purchase_unknown_title
import zentetro.composeapp.generated.resources.desktop_billing_no_subscription
import zentetro.composeapp.generated.resources.desktop_billing_not_detected_message
import zentetro.composeapp.generated.resources.desktop_billing_not_detected_title
import zentetro.composeapp.generated.resources.desktop_billing_payment_issue_message
import zentetro.composeapp.generated.resources.desktop_billing_payment_issue_title
import zentetro.composeapp.generated.resources.desktop_billing_sign_in_message
import zentetro.composeapp.generated.resources.desktop_billing_sign_in_title

/** Renders the abstracted billing text through the desktop string resources. */
internal object ResourceBillingText : BillingText {
    /**
     * The singular resource is chosen only when days is exactly 1; zero, negatives and anything
     * above 1 take the plural, so 1 yields "1 " plus the day string and 7 yields "7 " plus the
     * days string, with the number itself left unformatted.
     */
    override fun trialDuration(days: Int): String =
        "$days ${getStringOutsideComposable(
            if (days == 1) Res.string.day else Res.string.days,
        )}"

    /**
     * The currency code is passed as the format argument of the currency_disclaimer resource.
     */
    override fun currencyDisclaimer(currencyCode: String): String =
        getStringOutsideComposable(Res.string.currency_disclaimer, currencyCode)

    /**
     * The pair's first value is the title and its second the message, the same order used by every
     * Pair-returning method here.
     */
    override fun signIn(): Pair<String, String> =
        getStringOutsideComposable(Res.string.desktop_billing_sign_in_title) to
            getStringOutsideComposable(Res.string.desktop_billing_sign_in_message)

    override fun alreadyPro(): Pair<String, String> =
        getStringOutsideComposable(Res.string.desktop_billing_already_pro_title) to
            getStringOutsideComposable(Res.string.desktop_billing_already_pro_message)

    override fun paymentIssue(): Pair<String, String> =
        getStringOutsideComposable(Res.string.desktop_billing_payment_issue_title) to
            getStringOutsideComposable(Res.string.desktop_billing_payment_issue_message)

    override fun notDetected(): Pair<String, String> =
        getStringOutsideComposable(Res.string.desktop_billing_not_detected_title) to
            getStringOutsideComposable(Res.string.desktop_billing_not_detected_message)

    /**
     * Returns a lone message with no title, unlike the dialog-style methods.
     */
    override fun noSubscription(): String =
        getStringOutsideComposable(Res.string.desktop_billing_no_subscription)

    override fun unknown(): Pair<String, String> =
        getStringOutsideComposable(Res.string.error_purchase_unknown_title) to
            getStringOutsideComposable(Res.string.error_purchase_unknown_message)
}
