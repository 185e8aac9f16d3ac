package com.peldedex.zentetro.presentation.ui.features.global

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive

@OptIn(ExperimentalTime::class)
class GlobalViewModel(
    private val accountRepository: AccountRepository,
    private val saveUsernameUseCase: SaveUsernameUseCase,
    private val userPreferencesRepository: UserPreferencesRepository
) : BaseViewModel<GlobalContract.Event, GlobalContract.State, GlobalContract.Effect>() {

    // Flag for tracking incoming recordings
    var importingNewRecording = false
    
    /**
     * Compose state, so setting it recomposes readers without going through the MVI state.
     */
    var shouldScrollToTop = mutableStateOf(false)
    
    var openCallRecordingGuide = mutableStateOf(false)

    // Track last user update time to avoid rate limiting
    private var lastUserUpdateTime: Long = 0
    /**
     * One minute is 60,000 ms; the cooldown is held in milliseconds to match the epoch-millisecond
     * timestamps it is compared with.
     */
    private val userUpdateCooldown = 1.minutes.inWholeMilliseconds

    override fun createInitialState(): GlobalContract.State {
        return GlobalContract.State()
    }

    init {
        // Starts a collector at construction; CheckAuthSessionStatus calls this again and launches
        // a second concurrent collector rather than replacing the first.
        checkAuthState()
        observeFontSize()
    }

    override fun onDispose() {
        super.onDispose()
    }

    override fun handleEvent(event: GlobalContract.Event) {
        when (event) {
            GlobalContract.Event.ShowHardPaywall -> {
                Napier.d("ShowPaywall")
                setEffect { GlobalContract.Effect.ShowHardPaywall }
            }

            GlobalContract.Event.ShowNormalPaywall -> {
                setEffect { GlobalContract.Effect.ShowNormalPaywall }
            }

            GlobalContract.Event.CheckAuthSessionStatus -> checkAuthState()

            is GlobalContract.Event.UpdateTopBarVisibility -> {
                setState { copy(isTopBarVisible = event.isVisible) }
            }

            is GlobalContract.Event.UpdateSelectionMode -> {
                setState { copy(isSelectionModeActive = event.isActive) }
            }
            
            GlobalContract.Event.UpdateLastSeenAppVersion -> updateLastSeenAppVersion()

            GlobalContract.Event.RequestOpenRecordingSheet -> {
                Napier.d("GlobalVM: RequestOpenRecordingSheet → emitting OpenRecordingSheet effect")
                setEffect { GlobalContract.Effect.OpenRecordingSheet }
            }
            
            is GlobalContract.Event.UpdateFontSize -> {
                Napier.d("UpdateFontSize to ${event.fontSize.displayName}")
                updateFontSize(event.fontSize)
            }

            is GlobalContract.Event.SetSidebarExpanded -> {
                setState { copy(sidebarExpanded = event.expanded) }
            }

            GlobalContract.Event.ToggleSidebar -> {
                setState { copy(sidebarExpanded = !sidebarExpanded) }
            }

            is GlobalContract.Event.SetSelectedLabelId -> {
                setState { copy(selectedLabelId = event.labelId) }
            }
        }
    }

    private fun checkAuthState() {
        screenModelScope.launch {
            // The collection never ends on its own, so each status change re-runs the matching
            // branch; every Authenticated emission re-enters the cooldown-gated identity update.
            accountRepository.getSessionStatus().collect(CheckAuthStateCollector(this@GlobalViewModel))
        }
    }
    
    /**
     * Updates the user's metadata from the Google identity when the current
     * display name or avatar is missing, at most once per cooldown period.
     */
    internal suspend fun updateUserDataFromIdentityProviders(user: UserInfo) {
        // Check if we should update user data based on cooldown period
        val currentTime = Clock.System.now().toEpochMilliseconds()
        // Compares elapsed milliseconds since the last successful update against a one-minute
        // cooldown. lastUserUpdateTime starts at 0, so the first Authenticated status always
        // passes this check.
        if (currentTime - lastUserUpdateTime < userUpdateCooldown) {
            // Elapsed time is shown in whole seconds by integer division, e.g. 45,300 ms prints as
            // 45s.
            Napier.d("Skipping user data update due to rate limiting. Last update was ${(currentTime - lastUserUpdateTime) / 1000}s ago")
            return
        }
        
        // Check if current metadata is missing/invalid
        val sbDisplayName = user.userMetadata?.get("display_name")?.jsonPrimitive?.content
        val sbAvatarUrl = user.userMetadata?.get("avatar_url")?.jsonPrimitive?.content
        
        // Get Google identity data
        val googleIdentity = user.identities?.firstOrNull { it.provider == "google" }
        
        val avatarUrl = googleIdentity?.identityData?.get("avatar_url")?.jsonPrimitive?.content
        val fullName = googleIdentity?.identityData?.get("full_name")?.jsonPrimitive?.content

        // Only update if Google data is available and the current data is missing or invalid
        if (googleIdentity != null && shouldUpdateUserDetails(sbDisplayName, sbAvatarUrl)) {
            try {
                // avatarUrl and fullName may each be null here when the Google identity data lacks
                // those keys; they are passed through unchanged.
                accountRepository.updateUser(
                    avatarUrl = avatarUrl,
                    displayName = fullName
                )

                // Then save the username in local storage
                saveUsernameUseCase.invoke(fullName ?: "-")

                // Record successful update time
                lastUserUpdateTime = currentTime

                Napier.d("Successfully updated user data from identity provider")
            } catch (e: Exception) {
                Napier.e("Failed to update user data: ${e.message}", e)
                // Don't update lastUserUpdateTime on failure, allowing retry
            }
        }
    }
    
    /**
     * Returns true when the display name is missing or "-", or the avatar URL is missing.
     */
    private fun shouldUpdateUserDetails(displayName: String?, avatarUrl: String?): Boolean {
        // Check for invalid/missing display name
        val hasValidDisplayName = !displayName.isNullOrEmpty() && displayName != "-"

        // If we already have valid data, don't update
        return !hasValidDisplayName || avatarUrl.isNullOrEmpty()

    }
    
    /**
     * Updates the last seen app version to the current app version
     */
    private fun updateLastSeenAppVersion() {
        screenModelScope.launch {
            // Failures are logged and swallowed; nothing is retried and no state or effect
            // reflects the failure.
            try {
                accountRepository.updateLastSeenAppVersion()
                Napier.d("Successfully updated last seen app version")
            } catch (e: Exception) {
                Napier.e("Failed to update last seen app version: ${e.message}", e)
            }
        }
    }
    
    private fun observeFontSize() {
        screenModelScope.launch {
            userPreferencesRepository.getFontSizeFlow().collect { fontSize ->
                setState { copy(fontSize = fontSize) }
            }
        }
    }
    
    private fun updateFontSize(fontSize: FontSize) {
        screenModelScope.launch {
            // The preference is stored by enum name, then state is set directly so the UI updates
            // without waiting for the observed flow to emit the same value.
            userPreferencesRepository.setFontSize(fontSize.name)
            setState { copy(fontSize = fontSize) }
        }
    }
}
