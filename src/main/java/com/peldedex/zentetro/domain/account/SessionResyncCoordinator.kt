/*
 * Keeps the user's local data in step with the server after sign-in. Construction starts
 * collecting the account's session status on a background scope and hands each value to a separate
 * collector object. A re-sync runs a fixed list of named steps, retries only the ones that failed
 * after each delay in the backoff list, and stops early once the tracked user changes. Failures
 * are logged, not thrown, but cancellation is passed on.
 */
package com.peldedex.zentetro.domain.account

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.platform.fcm.FcmTokenProvider
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import com.peldedex.zentetro.platform.shortcuts.UnsupportedShortcutsManager
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Watches the session status and re-pulls the user's server-side data after sign-in.
 */
class SessionResyncCoordinator(
    private val accountRepository: AccountRepository,
    private val labelRepository: LabelRepository,
    private val favouriteInsightRepository: FavouriteInsightRepository,
    private val customPromptRepository: CustomPromptRepository,
    private val insightPromptRepository: InsightPromptRepository,
    private val usageRepository: UsageRepository,
    private val billingRepository: IBillingRepository,
    private val userStatsRepository: UserStatsRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val askHistoryRepository: AskHistoryRepository,
    internal val shortcutsManager: ShortcutsManager = UnsupportedShortcutsManager,
    private val sharedWithMeRepository: SharedWithMeRepository? = null,
) {
    /**
     * The SupervisorJob keeps the scope alive when one child coroutine fails, so a failed re-sync
     * does not cancel the session observer.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Last signed-in user; a running re-sync stops once this no longer matches. */
    internal var lastSyncedUserId: String? = null
    internal var resyncJob: Job? = null

    /**
     * Collection starts as soon as the object is built and lasts as long as the scope.
     */
    init {
        scope.launch { observeSession() }
    }

    private suspend fun observeSession() {
        try {
            // Any exception from the flow or the collector ends collection for good; it is logged
            // and never restarted.
            accountRepository.getSessionStatus().collect(SessionResyncCoordinatorObserveSessionClosure2(this))
        } catch (e: Exception) {
            Napier.e("SessionResyncCoordinator observeSession failed", e)
        }
    }

    /** Clears the local shared-with-me data; failures other than cancellation are only logged. */
    internal suspend fun clearSharedWithMe() {
        try {
            // When no shared-with-me repository was given, nothing is cleared.
            sharedWithMeRepository?.clearLocal()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("SessionResyncCoordinator: clearing shared notes failed", e)
        }
    }

    /**
     * Runs every re-sync step; steps that fail stay pending and are retried after each delay in
     * [RETRY_BACKOFF_MS]. Stops as soon as [lastSyncedUserId] no longer matches [userId].
     */
    internal suspend fun resyncFor(userId: String) {
        Napier.d("Re-syncing user data after sign-in")
        // Each step is a name plus a suspend block; the names are used in logs and to pick out the
        // usage-counter step after the retries.
        var pending: List<Pair<String, suspend () -> Unit>> = listOf(
            "labels" to { labelRepository.syncFromRemote() },
            "favourite insights" to { favouriteInsightRepository.syncFavourites() },
            "custom prompts" to { customPromptRepository.syncPrompts() },
            "insight prompts" to { insightPromptRepository.syncPrompts() },
            "usage counters" to { resyncUsageCounters() },
            "settings and streak" to {
                // Restore must succeed before the streak is updated; getOrThrow turns a failed
                // Result into an exception so the step stays pending, and a retry runs both calls
                // again.
                userStatsRepository.restoreFromRemote().getOrThrow()
                userStatsRepository.updateAppOpenStreak().getOrThrow()
            },
            "FCM token" to { reRegisterFcmToken() },
            "ask history" to { askHistoryRepository.pull().getOrThrow() },
        )

        // With delays 0, 5000, 15000 and 45000 ms there are at most four attempts, the last
        // starting about 65 seconds after the first.
        RETRY_BACKOFF_MS.forEachIndexed { attempt, waitMs ->
            if (waitMs > 0L) delay(waitMs)

            // Checked after each wait, so a user change during a delay ends the re-sync without
            // running steps for the old user.
            if (lastSyncedUserId != userId) return

            // Every pending step runs in list order, and a failure does not skip later steps. If
            // only labels and ask history fail on the first attempt, just those two run after 5
            // seconds.
            pending = pending.filterNot { (name, step) -> runStep(name, step) }
            if (pending.isEmpty()) return

            // The attempt number is one-based, and this also logs after the last attempt.
            Napier.w("Re-sync attempt ${attempt + 1} left ${pending.map { it.first }} pending")
        }

        // Make sure local usage counters exist even when every usage counter sync attempt failed.
        if (pending.any { it.first == "usage counters" }) runStep("usage counters fallback") {
            // Runs only after all four usage-counter attempts failed; a failure here is logged and
            // ignored.
            usageRepository.ensureLocalCounters(billingRepository.isSubscribed.value)
        }
    }

    private suspend fun resyncUsageCounters() {
        usageRepository.syncFromServer()
        // A server sync that leaves no counters is followed by creating them locally with the
        // current subscription state.
        if (!hasUsageCounters()) {
            usageRepository.initializeCounters(billingRepository.isSubscribed.value)
        }
        // Throwing keeps the step pending so the next attempt tries again.
        if (!hasUsageCounters()) {
            throw IllegalStateException("usage counters still missing")
        }
    }

    private suspend fun hasUsageCounters(): Boolean {
        // True as soon as any one counter type has a stored counter.
        return UsageCounterType.entries.any { usageRepository.getCounter(it) != null }
    }

    /** Returns true when the step completed; cancellation propagates. */
    private suspend fun runStep(name: String, block: suspend () -> Unit): Boolean =
        try {
            block()
            true
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("Re-sync of $name failed: ${e.message}")
            false
        }

    private companion object {
        // Delay before each re-sync attempt.
        val RETRY_BACKOFF_MS = listOf(0L, 5_000L, 15_000L, 45_000L)
    }

    // Stores the token in preferences, then on the user's account.
    private suspend fun reRegisterFcmToken() {
        // Waits for the first token value; a null token skips both writes and counts as success.
        val token = FcmTokenProvider.fcmTokenFlow.first() ?: return
        // The token is saved locally first, so if the account update fails, the retry saves it
        // again before calling the account update.
        userPreferencesRepository.setFcmToken(token)
        accountRepository.updateUserFcmToken(token)
    }
}
