package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.user.UserProfile

/**
 * Sealed, so implementations must live in this module and package.
 */
sealed interface UserProfilesApi {
    /**
     * Updates the FCM token for a user profile.
     *
     * @param userProfile The user profile with updated FCM token
     */
    suspend fun updateUserFcmToken(userProfile: UserProfile)
}
