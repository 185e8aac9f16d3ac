/*
 * Supplies the current Supabase access token through AccessTokenProvider by delegating to the
 * client's auth plugin.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth

class SupabaseAccessTokenProvider(
    private val supabaseClient: SupabaseClient
) : AccessTokenProvider {
    override suspend fun currentAccessTokenOrNull(): String? {
        // A null result is passed straight through to callers.
        return supabaseClient.auth.currentAccessTokenOrNull()
    }
}
