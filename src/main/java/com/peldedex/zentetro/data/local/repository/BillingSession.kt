/*
 * Suspending calls to identify the billing user and read its nullable id.
 */
package com.peldedex.zentetro.data.local.repository

public interface BillingSession {
  public suspend fun identify()

  public suspend fun currentUserId(): String?
}
