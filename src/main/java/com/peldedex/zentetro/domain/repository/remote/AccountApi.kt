/*
 * Declares the account and sign-in operations built on Supabase auth types. Session state is
 * published through a StateFlow, and the suspend methods start sign-in with several providers,
 * verify emailed one-time codes, change user details, sign out and delete the account.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.platform.providerauth.AppleSignInData
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import kotlinx.coroutines.flow.StateFlow

interface AccountApi {
    val sessionStatus: StateFlow<SessionStatus>
    suspend fun awaitInitialization()
    suspend fun getCurrentUserInfo(): UserInfo?
    suspend fun updateUser(
        newEmail: String? = null,
        displayName: String? = null,
        avatarUrl: String? = null,
    ): UserInfo

    /**
     * Returns failure inside a Result, while the other methods here declare no such wrapper.
     */
    suspend fun deleteAccount(userId: String): Result<Unit>
    suspend fun exchangeCodeForSession(code: String): UserInfo
    suspend fun signInAnonymously()
    suspend fun signInWithAppleOAuth()
    suspend fun signInWithOTP(email: String, displayName: String)
    suspend fun verifyOTP(email: String, otp: String)
    suspend fun verifyChangeEmailOTP(email: String, otp: String)


    suspend fun signInWithGoogleOAuth()
    suspend fun signInWithFacebook()
    suspend fun signInWithMicrosoftOAuth()
    suspend fun signInWithApple(appleSignInData: AppleSignInData)
    suspend fun signOut()
}
