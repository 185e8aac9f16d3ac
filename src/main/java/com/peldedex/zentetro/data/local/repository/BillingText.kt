/*
 * Supplies billing strings: most texts come as a pair of strings, while the trial and currency
 * texts are built from a day count or a currency code.
 */
package com.peldedex.zentetro.data.local.repository

/**
 * Localized billing texts.
 */
public interface BillingText {
  public fun trialDuration(days: Int): String

  public fun currencyDisclaimer(currencyCode: String): String

  public fun signIn(): Pair<String, String>

  public fun alreadyPro(): Pair<String, String>

  public fun paymentIssue(): Pair<String, String>

  public fun notDetected(): Pair<String, String>

  public fun noSubscription(): String

  public fun unknown(): Pair<String, String>
}
