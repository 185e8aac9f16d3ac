/*
 * Answers the billing session's questions from the Supabase auth state, and records the signed-in
 * user with the analytics helper. Both calls wait for auth to finish initialising before they read
 * the user.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.GA4AnalyticsHelper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth

/**
 * Adapter that forwards the [BillingSession] calls to the Supabase client and the
 * Crashlytics/GA4 analytics helpers.
 */
internal class SupabaseBillingSession(
    private val supabase: SupabaseClient,
    private val analyticsHelper: AnalyticsHelper,
) : BillingSession {
    override suspend fun currentUserId(): String? {
        supabase.auth.awaitInitialization()
        return supabase.auth.currentUserOrNull()?.id
    }

    override suspend fun identify() {
        supabase.auth.awaitInitialization()
        // With nobody signed in, nothing is recorded.
        val user = supabase.auth.currentUserOrNull() ?: return

        // Crashlytics
        analyticsHelper.setCrashlyticsUserId(user.id)
        analyticsHelper.setUserProperty("user_id", user.id)

        // GA4
        user.email?.let { email ->
            (analyticsHelper as? GA4AnalyticsHelper)?.setUserEmail(email)
        }
    }
}
