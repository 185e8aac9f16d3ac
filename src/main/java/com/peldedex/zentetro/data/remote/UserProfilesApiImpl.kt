/*
 * Upserts a whole user profile into the Supabase user_profiles table, adding a row or overwriting
 * the one with the same user_id.
 */
package com.peldedex.zentetro.data.remote

import androidx.compose.runtime.internal.StabilityInferred

import com.peldedex.zentetro.domain.model.user.UserProfile

import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

@StabilityInferred(0)
class UserProfilesApiImpl(
    supabaseClient: SupabaseClient
) : UserProfilesApi {

    private val table = supabaseClient.postgrest["user_profiles"]
    override suspend fun updateUserFcmToken(userProfile: UserProfile){
        Napier.d(message = "userProfile: ${userProfile}")
        table.upsert(listOf(userProfile)) {
            // With ignoreDuplicates false, a clash on user_id updates that row's columns instead
            // of skipping the write.
            onConflict = "user_id"
            ignoreDuplicates = false
        }
    }

}
