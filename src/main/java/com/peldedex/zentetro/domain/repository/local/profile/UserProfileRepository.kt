package com.peldedex.zentetro.domain.repository.local.profile

import unnamed.UserAppPreference

/**
 * Reads and writes the user's onboarding answers.
 */
interface UserProfileRepository {
    suspend fun getAnswers(): UserAppPreference
    /**
     * Failures return in the Result rather than being thrown.
     */
    suspend fun saveAnswers(answers: UserAppPreference): Result<Unit>
}
