/*
 * Implements AccountApi by handing each call to the Supabase client's auth module, except account
 * deletion, which goes through a Postgres RPC. Sign-in can be anonymous, by emailed one-time code,
 * by OAuth redirect (Facebook, Google, Apple, Azure) or by a native Apple ID token. No session
 * state is kept here: callers observe sessionStatus and read the current user from the client.
 * Codes sent by signInWithOTP are confirmed with verifyOTP, while an address change requested
 * through updateUser is confirmed with verifyChangeEmailOTP.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.platform.providerauth.AppleSignInData
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Apple
import io.github.jan.supabase.auth.providers.Azure
import io.github.jan.supabase.auth.providers.Facebook
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class AccountApiImpl(
    private val supabaseClient: SupabaseClient,
) : AccountApi {

    override suspend fun awaitInitialization() {
        supabaseClient.auth.awaitInitialization()
    }

    /**
     * A getter, so each read returns the client's live flow rather than a copy.
     */
    override val sessionStatus: StateFlow<SessionStatus> get() = supabaseClient.auth.sessionStatus

    override suspend fun signOut() = supabaseClient.auth.signOut()

    override suspend fun getCurrentUserInfo(): UserInfo? {
        // Waits for the client to finish loading any stored session first, so a signed-in user is
        // not reported as null during startup.
        supabaseClient.auth.awaitInitialization()
        return supabaseClient.auth.currentUserOrNull()
    }

    override suspend fun signInAnonymously() {
        supabaseClient.auth.signInAnonymously()
    }

    override suspend fun updateUser(
        newEmail: String?,
        displayName: String?,
        avatarUrl: String?
    ): UserInfo {
        return supabaseClient.auth.updateUser {
            // The email is changed only when a new one is given. The metadata object is always
            // sent, and it is empty when both displayName and avatarUrl are null.
            newEmail?.let { email = it }
            data = buildJsonObject {
                displayName?.let { put("display_name", it) }
                avatarUrl?.let { put("avatar_url", it) }
            }
        }
    }

    /**
     * Any exception from the RPC is logged and returned as a failed Result instead of being
     * thrown.
     */
    override suspend fun deleteAccount(userId: String): Result<Unit> = try {
        supabaseClient.postgrest.rpc(
            function = "delete_user_edge_function",
            parameters = buildJsonObject {
                put("p_user_id", userId)
            }
        )
        Result.success(Unit)
    } catch (e: Exception) {
        Napier.e("Error while deleting account for userId $userId: ${e.message}")
        Result.failure(e)
    }

    override suspend fun signInWithOTP(email: String, displayName: String) {
        supabaseClient.auth.signInWith(OTP) {
            this.email = email
            data = buildJsonObject {
                put("display_name", displayName)
            }
        }
    }

    override suspend fun signInWithFacebook() {
        supabaseClient.auth.signInWith(Facebook)
    }

    override suspend fun signInWithGoogleOAuth() {
        supabaseClient.auth.signInWith(Google)
    }

    override suspend fun signInWithAppleOAuth() {
        supabaseClient.auth.signInWith(Apple)
    }

    override suspend fun signInWithMicrosoftOAuth() {
        supabaseClient.auth.signInWith(Azure) {
            // Requests the User.Read scope on top of the provider's defaults.
            scopes.add("User.Read")
        }
    }

    override suspend fun signInWithApple(appleSignInData: AppleSignInData) {
        supabaseClient.auth.signInWith(IDToken) {
            provider = Apple
            idToken = appleSignInData.idToken
            nonce = appleSignInData.nonce
            data = appleSignInData.extraData
        }

        // Runs only after the ID-token sign-in succeeds, because updating needs the new session.
        // The full name becomes the display name, and no avatar is passed.
        updateUser(appleSignInData.email, appleSignInData.fullName)
    }

    override suspend fun verifyChangeEmailOTP(email: String, otp: String) {
        supabaseClient.auth.verifyEmailOtp(
            type = OtpType.Email.EMAIL_CHANGE,
            email = email,
            token = otp,
        )
    }

    override suspend fun verifyOTP(email: String, otp: String) {
        supabaseClient.auth.verifyEmailOtp(
            type = OtpType.Email.EMAIL,
            email = email,
            token = otp,
        )
    }

    override suspend fun exchangeCodeForSession(code: String): UserInfo {
        supabaseClient.auth.exchangeCodeForSession(code = code)
        // Throws IllegalStateException if the exchange left no current user.
        return supabaseClient.auth.currentUserOrNull()
            ?: error("Failed to get user after session exchange")
    }
}
