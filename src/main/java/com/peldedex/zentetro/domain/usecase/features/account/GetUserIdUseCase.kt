package com.peldedex.zentetro.domain.usecase.features.account

import com.peldedex.zentetro.domain.usecase.base.BaseUseCase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * Get current user ID from Supabase Auth.
 * Returns the Supabase auth user ID.
 */
open class GetUserIdUseCase(
    private val supabaseClient: SupabaseClient,
    dispatcher: CoroutineDispatcher
) : BaseUseCase<Unit, String?>(dispatcher) {

    private companion object {
        private val INIT_GRACE = 2.seconds
    }

    override suspend fun block(param: Unit): String? {
        val auth = supabaseClient.auth
        // Wait briefly for auth initialization to finish.
        val session = withTimeoutOrNull(INIT_GRACE) { auth.awaitInitialization() }
        if (session != null) {
            return auth.currentUserOrNull()?.id
        }

        // Timed out: force the storage read, then re-await. Guard on the load
        // result so we don't read currentUserOrNull before a session is restored.
        val restored = auth.loadFromStorage()
        // No stored session means no user, so return null instead of waiting again.
        if (!restored) {
            return null
        }
        // This second await has no timeout and runs only after storage reported a restored
        // session.
        auth.awaitInitialization()
        return auth.currentUserOrNull()?.id
    }
}
