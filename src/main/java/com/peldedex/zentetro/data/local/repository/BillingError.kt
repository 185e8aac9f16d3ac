/*
 * Models billing failures as a closed set of types: each named subclass fixes its own code string
 * and carries an optional message, while Other accepts any code, and Described adds a title and
 * requires a non-null message.
 */
package com.peldedex.zentetro.data.local.repository

public sealed class BillingError(
  public val code: String,
  public val message: String?,
) {
  public class PurchaseCancelled(message: String?) : BillingError("PURCHASE_CANCELLED", message)
  public class NetworkError(message: String?) : BillingError("NETWORK_ERROR", message)
  public class PurchaseNotAllowed(message: String?) : BillingError("PURCHASE_NOT_ALLOWED", message)
  public class PurchaseInvalid(message: String?) : BillingError("PURCHASE_INVALID", message)
  public class StoreProblem(message: String?) : BillingError("STORE_PROBLEM", message)
  public class Other(code: String, message: String?) : BillingError(code, message)

  public class Described(
    code: String,
    public val title: String,
    message: String,
  ) : BillingError(code, message)
}
