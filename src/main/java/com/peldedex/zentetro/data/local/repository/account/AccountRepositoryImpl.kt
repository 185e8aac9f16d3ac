/*
 * Wraps an AccountApi and adds local, billing and stats side effects around its authentication
 * calls. When OTP verification or a code exchange succeeds, the user is logged in to the billing
 * service, their email and display name are copied to it, initial stats are created, and enabled
 * local preferences are pushed to the server. Sign-out and account deletion wipe the local
 * database, the settings and the user preference data. Sign-out also clears the shared UserSession
 * and resets analytics. Reads of the session status and the current user wait for the API to
 * finish initializing.
 */
package com.peldedex.zentetro.data.local.repository.account

import androidx.compose.ui.text.intl.Locale
import com.peldedex.zentetro.analytics.posthog.ProductInsights
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserProfilesApi
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.user.UserProfile
import com.peldedex.zentetro.domain.model.user.appLanguageForServer
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.platform.providerauth.AppleSignInData
import com.peldedex.zentetro.platform.version.AppVersionProvider
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import unnamed.UserAppPreference

/**
 * The appLanguageTag supplier defaults to the current locale's language tag, and a caller can pass
 * another one.
 */
class AccountRepositoryImpl(
    private val accountApi: AccountApi,
    private val userStatsApi: UserStatsApi,
    private val userProfilesApi: UserProfilesApi,
    private val billingRepository: IBillingRepository,
    private val databaseCleaner: DatabaseCleaner,
    private val preferencesRepository: UserPreferencesRepository,
    private val settingsRepository: SettingsRepository,
    private val appVersionProvider: AppVersionProvider,
    private val appLanguageTag: () -> String = { Locale.current.toLanguageTag() },
) : AccountRepository {

    // Suspends until accountApi finishes initializing, so the flow is only handed out after that
    // point.
    override suspend fun getSessionStatus(): StateFlow<SessionStatus> {
        accountApi.awaitInitialization()
        return accountApi.sessionStatus
    }

    // Local cleanup runs only after the remote delete returns. Any exception from any step becomes
    // a failed Result, so a throw during local cleanup reports failure even though the remote
    // account is already gone.
    override suspend fun deleteAccount(userId: String): Result<Unit> {
        return try {
            accountApi.deleteAccount(userId)
            cleanupDatabase()
            settingsRepository.clearAll()
            preferencesRepository.clearUserData()  // ← Clear user data on delete too
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Does nothing when no user is signed in, and every error is logged, never thrown. If reading
    // the language tag throws, null is passed to appLanguageForServer instead.
    override suspend fun updateUserFcmToken(fcmToken: String) {
        try {
            val userId = accountApi.getCurrentUserInfo()?.id
            if (userId != null) {
                val appLanguage = runCatching { appLanguageTag() }.getOrNull()
                val profile =
                    UserProfile(
                        userId = userId,
                        fcmToken = fcmToken,
                        appLanguage = appLanguageForServer(appLanguage),
                    )
                userProfilesApi.updateUserFcmToken(profile)
            }
        } catch (e: Exception) {
            Napier.e("Error updating user FCM token", e)
        }
    }

    override suspend fun signInWithOTP(email: String, displayName: String) {
        accountApi.signInWithOTP(email, displayName)
    }

    override suspend fun signInWithFacebook() {
        accountApi.signInWithFacebook()
    }

    override suspend fun signInWithGoogleOAuth() {
        accountApi.signInWithGoogleOAuth()
    }

    override suspend fun signInWithAppleOAuth() {
        accountApi.signInWithAppleOAuth()
    }

    override suspend fun signInWithMicrosoftOAuth() {
        accountApi.signInWithMicrosoftOAuth()
    }

    override suspend fun signInWithApple(appleSignInData: AppleSignInData) {
        accountApi.signInWithApple(appleSignInData)
    }

    // Billing login and stats setup run only if verification returns without throwing.
    override suspend fun verifyChangeEmailOTP(email: String, otp: String) {
        accountApi.verifyChangeEmailOTP(email, otp)
        logInToRevenueCat()
    }

    override suspend fun verifyOTP(email: String, otp: String) {
        accountApi.verifyOTP(email, otp)
        logInToRevenueCat()
    }

    // Billing logout runs before the try block, so if it throws, nothing else here runs. The
    // finally block clears local data, the session id and analytics even when accountApi.signOut
    // throws, and that exception still reaches the caller.
    override suspend fun signOut() {
        billingRepository.logOutRevenuecatUser()
        // Set flag before calling the API
        UserSession.signOutRequested = true
        try {
            accountApi.signOut()
        } finally {
            cleanupDatabase()
            settingsRepository.clearAll()
            preferencesRepository.clearUserData()  // ← Clear user data on sign out
            UserSession.userId = null
            ProductInsights.reset()
        }
    }

    override suspend fun getCurrentUserInfo(): UserInfo? {
        accountApi.awaitInitialization()
        return accountApi.getCurrentUserInfo()
    }

    // Stats are created without local preferences, and only if a current user exists after the
    // anonymous sign-in.
    override suspend fun signInAnonymously() {
        accountApi.signInAnonymously()
        accountApi.getCurrentUserInfo()?.id?.let { userId ->
            userStatsApi.createInitialUserStats(userId)
        }
    }

    // The billing record is updated before the account itself, so a later failure in
    // accountApi.updateUser leaves the billing change in place. Every exception is rethrown. Only
    // the log level depends on whether the message contains over_request_rate_limit, matched
    // case-insensitively.
    override suspend fun updateUser(newEmail: String?, displayName: String?, avatarUrl: String?) : UserInfo {
        try {
            billingRepository.updateRevenueCatUser(newEmail, displayName)
            return accountApi.updateUser(newEmail, displayName, avatarUrl)
        } catch (e: Exception) {
            if (e.message?.contains("over_request_rate_limit", ignoreCase = true) == true) {
                Napier.w("Rate limit hit when updating user. This will be retried automatically.")
            } else {
                Napier.e("Failed to update user details: ${e.message}", e)
            }
            throw e  // Re-throw to let retry mechanism handle it
        }
    }

    override suspend fun exchangeCodeForSession(code: String): UserInfo  {
        val userInfo = accountApi.exchangeCodeForSession(code)
        logInToRevenueCat()
        return userInfo
    }

    // The metadata value is stringified with its JSON quotes, which trim removes, so "Ana" in
    // quotes becomes Ana. A missing display_name sends "-".
    override suspend fun logInToRevenueCat() {
        billingRepository.logInRevenuecatUser()
        initUserStats { userInfo ->
            val display_name =
                userInfo.userMetadata?.get("display_name")?.toString()?.trim('"') ?: "-"
            billingRepository.updateRevenueCatUser(userInfo.email, display_name)
        }
    }

    // With no current user this returns without invoking the callback or touching stats. The
    // callback runs before stats creation. A failure in createInitialUserStats is outside the try
    // and propagates to the caller.
    private suspend fun initUserStats(userInfo: (UserInfo) -> Unit) {
        val user = accountApi.getCurrentUserInfo() ?: return
        userInfo(user)
        val userId = user.id

        // Get local app preference
        val userAppPreference = preferencesRepository.getUserAppPreference()
        userStatsApi.createInitialUserStats(userId, userAppPreference)

        // ✅ Sync local preferences to cloud
        try {
            // Sync auto-delete audio preference
            val autoDelete = preferencesRepository.getAutoDeleteRecording()
            // Only enabled (true) preferences are pushed; a false value is never sent. All syncs
            // share one try, so the first failing call skips the remaining syncs and is only
            // logged.
            if (autoDelete) {
                userStatsApi.updateAutoDeleteAudio(userId, true)
            }

            // Sync speaker detection preference
            val speakerDetection = preferencesRepository.getSpeakerDetectionEnabled()
            if (speakerDetection) {
                userStatsApi.updateSpeakerDetection(userId, true)
            }

            // Sync multilingual translation preference
            val translation = preferencesRepository.getMultilingualTranslationEnabled()
            if (translation) {
                userStatsApi.updateMultilingualTranslation(userId, true)
            }

            // Sync user persona from UserAppPreference
            userAppPreference?.let { prefStr ->
                try {
                    // A persona string that fails to decode is ignored silently, and a blank
                    // persona is not sent.
                    val prefs = Json.decodeFromString<UserAppPreference>(prefStr)
                    if (prefs.persona.isNotBlank()) {
                        userStatsApi.updateUserPersona(userId, prefs.persona)
                    }
                } catch (_: Exception) {
                }
            }
        } catch (e: Exception) {
            Napier.e("Failed to sync preferences on init: ${e.message}")
        }
    }

    // A missing user only logs a warning. Any other exception is logged and then rethrown.
    override suspend fun updateLastSeenAppVersion() {
        try {
            val currentUserInfo = accountApi.getCurrentUserInfo()
            val userId = currentUserInfo?.id
            if (userId != null) {
                val currentVersion = appVersionProvider.getVersionName()
                userStatsApi.updateLastSeenAppVersion(userId, currentVersion)
                Napier.d("Updated last seen app version to: $currentVersion")
            } else {
                Napier.w("Cannot update last seen app version: User ID is null")
            }
        } catch (e: Exception) {
            Napier.e("Error updating last seen app version: ${e.message}", e)
            throw e
        }
    }

    // This is the single local-database wipe used by both sign-out and account deletion.
    private fun cleanupDatabase() {
        databaseCleaner.clearAllTables()
    }
}
