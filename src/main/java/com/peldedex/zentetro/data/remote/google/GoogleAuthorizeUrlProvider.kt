package com.peldedex.zentetro.data.remote.google

/**
 * Asks the Supabase Edge Function `google-authorize-url` to mint a Google
 * OAuth consent URL for the given user.
 */
interface GoogleAuthorizeUrlProvider {
    /**
     * Throws if no user is signed in or the backend call fails; never returns an empty fallback
     * URL.
     */
    suspend fun buildGoogleAuthorizeUrl(userId: String, organizationId: String?): String
}
