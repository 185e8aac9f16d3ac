/*
 * The use case runs through BaseUseCase on the given dispatcher. Its block waits for auth, takes
 * the metadata object, and asks the private helper for each key in turn.
 */
package com.peldedex.zentetro.domain.usecase.features.account

import com.peldedex.zentetro.domain.usecase.base.BaseUseCase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Reads the user's name from the Supabase user_metadata (`full_name`, then `name`);
 * returns null when absent.
 */
class GetProfileNameUseCase(
    private val supabaseClient: SupabaseClient,
    dispatcher: CoroutineDispatcher,
) : BaseUseCase<Unit, String?>(dispatcher) {

    override suspend fun block(param: Unit): String? {
        // Waiting first stops a session that is still being restored from reading as no user.
        supabaseClient.auth.awaitInitialization()
        val meta: JsonObject = supabaseClient.auth.currentUserOrNull()?.userMetadata ?: return null
        return readMetaString(meta, "full_name") ?: readMetaString(meta, "name")
    }

    /**
     * Objects, arrays, JSON null and blank values all yield null, so a whitespace-only full_name
     * falls through to name.
     */
    private fun readMetaString(meta: JsonObject, key: String): String? =
        (meta[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
}
