package com.peldedex.zentetro.data.local.repository.profile

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.domain.repository.local.profile.UserProfileRepository
import io.github.aakira.napier.Napier
import kotlinx.serialization.json.Json
import unnamed.UserAppPreference

/**
 * Profile storage kept as a JSON string, both locally and in user_stats.
 *
 * Reads are local-first but fall back to remote when local is empty,
 * so a fresh install on an existing account picks up the profile from the backend.
 * Writes go to *both* local preferences and user_stats so the two stay coherent.
 */
class UserProfileRepositoryImpl(
    private val preferences: UserPreferencesRepository,
    private val userStatsApi: UserStatsApi,
    private val getCurrentUserId: suspend () -> String?,
) : UserProfileRepository {

    /**
     * Unknown keys are ignored so stored JSON with extra fields still parses. Defaults are encoded
     * so every field is written.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    override suspend fun getAnswers(): UserAppPreference {
        // Local first.
        val localJson = preferences.getUserAppPreference()
        val local = decode(localJson)
        val localIsEmpty = local == null || isEmpty(local)
        // A parsed but all-blank local profile counts as empty. It is still returned when remote
        // cannot be reached.
        if (local != null && !localIsEmpty) return local

        // Local was empty / unparseable — try the remote source.
        val userId = runCatching { getCurrentUserId() }.getOrNull()
            ?: return local ?: UserAppPreference()

        val row = runCatching { userStatsApi.getUserStats(userId) }.onFailure {
            Napier.w("Profile: couldn't read user_stats: ${it.message}")
        }.getOrNull() ?: return local ?: UserAppPreference()

        // A missing or malformed remote profile becomes defaults instead of failing the read.
        val remote = decode(row.userAppPreference) ?: UserAppPreference()

        // Fill a blank persona from the separate user_persona column.
        val merged = remote
            .let { if (it.persona.isBlank() && !row.userPersona.isNullOrBlank()) it.copy(persona = row.userPersona!!) else it }

        // Cache whatever we got locally so the next read is instant.
        if (!isEmpty(merged)) {
            // Empty results are not cached, so the next read asks remote again instead of hitting
            // a blank local copy.
            preferences.saveUserAppPreference(json.encodeToString(UserAppPreference.serializer(), merged))
        }
        return merged
    }

    override suspend fun saveAnswers(answers: UserAppPreference): Result<Unit> {
        val serialized = json.encodeToString(UserAppPreference.serializer(), answers)
        // The local write comes first, so it is kept even when the remote calls fail.
        preferences.saveUserAppPreference(serialized)

        // With no signed-in user the save is local-only and still reports success.
        val userId = runCatching { getCurrentUserId() }.getOrNull() ?: return Result.success(Unit)
        val remote = runCatching {
            userStatsApi.updateUserAppPreference(userId, serialized)
            // Also keep the user_persona column in sync.
            if (answers.persona.isNotBlank()) userStatsApi.updateUserPersona(userId, answers.persona)
        }
        remote.onFailure { Napier.e("Profile: couldn't save answers to user_stats: ${it.message}") }
        // A failure here means only the remote write failed, because the local copy was already
        // saved above.
        return remote
    }

    /**
     * Blank or unparseable input gives null rather than throwing.
     */
    private fun decode(raw: String?): UserAppPreference? =
        if (raw.isNullOrBlank()) null
        else runCatching { json.decodeFromString(UserAppPreference.serializer(), raw) }.getOrNull()

    private fun isEmpty(p: UserAppPreference): Boolean =
        p.persona.isBlank() && p.useCase.isBlank() && p.painPoint.isBlank() && p.aiPreference.isBlank()
}
