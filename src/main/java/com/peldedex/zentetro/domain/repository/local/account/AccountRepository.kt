/*
 * Declares the account contract built on Supabase auth types: several sign-in routes (email OTP,
 * OAuth providers, Apple with supplied data, anonymous), OTP checks, sign-out, reading and
 * updating the user, and the session status exposed as a StateFlow.
 */
package com.peldedex.zentetro.domain.repository.local.account

import com.peldedex.zentetro.platform.providerauth.AppleSignInData
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import kotlinx.coroutines.flow.StateFlow

interface AccountRepository {
    suspend fun signInWithOTP(email: String, displayName: String)

    suspend fun signInWithFacebook()

    suspend fun signInWithGoogleOAuth()

    suspend fun signInWithAppleOAuth()

    suspend fun signInWithMicrosoftOAuth()

    /**
     * Unlike signInWithAppleOAuth, this takes AppleSignInData from the platform provider-auth
     * package as input.
     */
    suspend fun signInWithApple(appleSignInData: AppleSignInData)

    // Verify email
    suspend fun verifyOTP(
        email: String,
        otp: String,
    )

    suspend fun verifyChangeEmailOTP(email: String, otp: String)

    // Sign out
    suspend fun signOut()

    // Fetch user info
    suspend fun getCurrentUserInfo(): UserInfo?

    //Sign in anonymously
    suspend fun signInAnonymously()

    //Update user info
    suspend fun updateUser(
        newEmail: String? = null,
        displayName: String? = null,
        avatarUrl: String? = null,
    ): UserInfo?

    suspend fun getSessionStatus(): StateFlow<SessionStatus>

    /**
     * The Result is itself nullable, so callers must handle null as well as a failed Result.
     */
    suspend fun deleteAccount(userId: String): Result<Unit>?

    suspend fun updateUserFcmToken(fcmToken: String)

    /**
     * The return type is non-null UserInfo, so a failed exchange cannot be signalled by null.
     */
    suspend fun exchangeCodeForSession(code: String): UserInfo

    suspend fun logInToRevenueCat()

    suspend fun updateLastSeenAppVersion()
}
