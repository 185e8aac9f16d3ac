package com.peldedex.zentetro.data.remote

/**
 * Source of whether a user currently holds a subscription.
 */
interface SubscriptionStatusSource {
    suspend fun isUserSubscribed(userId: String): Boolean
}
