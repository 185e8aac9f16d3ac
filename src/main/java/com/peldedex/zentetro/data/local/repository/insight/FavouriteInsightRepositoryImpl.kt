package com.peldedex.zentetro.data.local.repository.insight

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logButtonClicked
import com.peldedex.zentetro.data.remote.FavouriteInsightsApi
import com.peldedex.zentetro.data.remote.RecordingInsightsApi
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.insight.DefaultFavouriteInsights
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightPrefs
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import unnamed.UserAppPreference

class FavouriteInsightRepositoryImpl(
    private val database: ZenteTroDatabase,
    private val api: FavouriteInsightsApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val prefs: FavouriteInsightPrefs,
    private val recordingInsightsApi: RecordingInsightsApi,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val analyticsHelper: AnalyticsHelper,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : FavouriteInsightRepository {

    private val queries = database.favouriteInsightQueries

    /**
     * SupervisorJob keeps one failed launch from cancelling the other sync jobs in this scope.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + defaultDispatcher)

    init {
        // An initial sync starts as soon as the repository is constructed, without waiting for a
        // caller.
        syncScope.launch { syncFavourites() }
    }

    override fun getFavouritesFlow(): Flow<List<InsightType>> {
        return queries.getAllFavourites()
            .asFlow()
            .mapToList(defaultDispatcher)
            .map { rows ->
                rows.mapNotNull { row -> InsightType.entries.firstOrNull { it.type == row.insightType } }
            }
    }

    override suspend fun isFavourite(insightType: InsightType): Boolean {
        return queries.getFavouriteByInsightType(insightType.type)
            .executeAsOneOrNull() != null
    }

    override suspend fun addFavourite(insightType: InsightType) {
        val now = Clock.System.now().toEpochMilliseconds()
        queries.insertFavourite(
            null,
            insightType.type,
            now,
        )
        // The local row is written first and returned without waiting. The remote insert and the
        // remote id update run later on syncScope.
        syncScope.launch {
            // Without a user id the change stays local only. pushUnsyncedToRemote picks up rows
            // with a null remoteId on a later sync.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
            try {
                val remote = api.insert(userId, insightType.type)
                // The remote id is matched by insightType, so the row must still exist; if it was
                // removed meanwhile, there is nothing to update.
                remote.id?.let { queries.updateRemoteId(it, insightType.type) }
            } catch (e: Exception) {
                Napier.e("Failed to add favourite insight remotely: ${e.message}", e)
            }
        }
    }

    override suspend fun removeFavourite(insightType: InsightType) {
        // The remote delete is fire-and-forget. If it fails, the remote still holds the entry, and
        // the next sync with a non-empty remote restores it locally.
        queries.deleteFavouriteByInsightType(insightType.type)
        syncScope.launch {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
            try {
                api.delete(userId, insightType.type)
            } catch (e: Exception) {
                Napier.e("Failed to delete favourite insight remotely: ${e.message}", e)
            }
        }
    }

    override suspend fun syncFavourites() {
        try {
            val userId = getUserIdUseCase(Unit).getOrNull()
            if (userId == null) {
                // No user yet: seed locally only once an onboarding use case
                // is known. The MEDDIC swap waits for a real userId.
                seedLocalIfNeeded(requireUseCase = true)
                return
            }

            // Local rows without a remote id are pushed first, so the replace below keeps them.
            pushUnsyncedToRemote(userId)
            val remote = api.fetchAll(userId)
            if (remote.isNotEmpty()) {
                // Step 1 — Remote has favourites: remote wins. Replace the local
                // cache with exactly what remote says.
                val ordered = remote.sortedWith(
                    compareBy({ it.createdAt ?: "" }, { it.id ?: 0L })
                )
                // Delete and re-insert run in one transaction, so collectors of getFavouritesFlow
                // never see the cache empty halfway through the replace.
                queries.transaction {
                    queries.deleteAllFavourites()
                    ordered.forEachIndexed { index, fav ->
                        queries.insertFavourite(fav.id, fav.insightType, index.toLong())
                    }
                }
                prefs.setFavouritesSeeded()
                // Swap MEDDIC for its replacement once the flag is on.
                runMeddicSwapIfNeeded(userId)
            } else {
                // Step 2 — Remote empty: seed a default set once, then push the
                // local rows up.
                seedLocalIfNeeded(requireUseCase = false)
                pushUnsyncedToRemote(userId)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("Error syncing favourite insights: ${e.message}", e)
        }
    }

    /**
     * Seed the default favourites from the onboarding use-case once per device.
     * Skipped if the user already has local favourites or if seeding already ran.
     */
    private suspend fun seedLocalIfNeeded(requireUseCase: Boolean) {
        val hasLocal = queries.getAllFavourites().executeAsList().isNotEmpty()
        if (hasLocal) {
            // User already has favourites — never clobber.
            prefs.setFavouritesSeeded()
            return
        }
        // This check comes after the hasLocal check. That way, existing local favourites mark the
        // seed as done even on a device that has never seeded.
        if (prefs.isFavouritesSeeded()) return

        val useCase = readUseCase()
        // With no userId yet, seeding waits for a use case. Once a userId exists (requireUseCase =
        // false), seeding goes ahead even when useCase is null or blank.
        if (requireUseCase && useCase.isNullOrBlank()) {
            // Don't use up the one-time seed until a use case is known.
            return
        }

        // The flag is set before the insert. A failure in seedDefaults therefore does not lead to
        // a second seed.
        prefs.setFavouritesSeeded()
        seedDefaults(DefaultFavouriteInsights.forUseCase(useCase))
        // Record which default set was seeded.
        analyticsHelper.logButtonClicked(
            "favourites_seeded_${DefaultFavouriteInsights.bucketFor(useCase)}"
        )
    }

    /** The onboarding-selected useCase, read from the stored UserAppPreference. */
    private suspend fun readUseCase(): String? {
        val raw = prefs.getUserAppPreference() ?: return null
        return runCatching {
            // Stored JSON that is malformed or unreadable is treated the same as a missing
            // preference: null.
            Json.decodeFromString<UserAppPreference>(raw).useCase
        }.getOrNull()
    }

    private fun seedDefaults(types: List<InsightType>) {
        queries.transaction {
            types.forEachIndexed { index, type ->
                queries.insertFavourite(
                    null,
                    type.type,
                    index.toLong(),
                )
            }
        }
    }

    /**
     * Push local-only favourites (in particular freshly-seeded defaults) to
     * remote. Only rows that still lack a remote id are pushed, so a retry
     * after a partial failure re-pushes just those.
     */
    private suspend fun pushUnsyncedToRemote(userId: String) {
        val local = queries.getAllFavourites().executeAsList()
        // Each row is pushed on its own. One failure is logged and the loop moves on to the
        // remaining rows.
        for (fav in local.filter { it.remoteId == null }) {
            try {
                val remote = api.insert(userId, fav.insightType)
                remote.id?.let { queries.updateRemoteId(it, fav.insightType) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Failed to push favourite '${fav.insightType}' to remote: ${e.message}", e)
            }
        }
    }

    /**
     * One-time swap of the MEDDIC favourite for its replacement.
     *
     * Only runs when:
     *  - the feature flag is on,
     *  - MEDDIC is currently a favourite, and
     *  - the user has never run MEDDIC (remotely and locally).
     * If MEDDIC is not a favourite or has been run, the swap is marked done
     * and never re-attempted. Remotely the replacement is inserted before
     * MEDDIC is deleted; on failure nothing is marked done and the swap is
     * retried next sync.
     */
    private suspend fun runMeddicSwapIfNeeded(userId: String) {
        if (prefs.isMeddicSwapDone()) return
        if (!noteFeatureFlagsProvider.current().noteScreenV2Enabled) return

        val meddic = queries.getFavouriteByInsightType(InsightType.SALES_MEDDIC.type)
            .executeAsOneOrNull()
        if (meddic == null) {
            // Already swapped or removed — nothing to do, never revisit.
            prefs.setMeddicSwapDone()
            return
        }

        // Skip the swap if MEDDIC was ever run, so a used insight is never removed.
        val ranRemotely = recordingInsightsApi.hasInsightOfType(
            userId,
            InsightType.SALES_MEDDIC.type,
        ) ?: return // unknown: retry next sync
        val ranLocally = database.recordingInsightQueries
            .countInsightsByType(InsightType.SALES_MEDDIC.type)
            .executeAsOne() > 0
        if (ranRemotely || ranLocally) {
            prefs.setMeddicSwapDone()
            return
        }

        val replacement = DefaultFavouriteInsights.MEDDIC_REPLACEMENT
        val replacementAlreadyFavourite =
            queries.getFavouriteByInsightType(replacement.type).executeAsOneOrNull() != null

        var replacementRemoteId: Long? = null
        try {
            if (!replacementAlreadyFavourite) {
                replacementRemoteId = api.insert(userId, replacement.type).id
            }
            // The replacement is inserted before MEDDIC is deleted. If the delete fails, the
            // remote still holds both entries and never ends up with neither.
            api.delete(userId, InsightType.SALES_MEDDIC.type)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Remote failure: retry next sync. Do not mark done.
            Napier.e("MEDDIC swap failed remotely, will retry next sync: ${e.message}", e)
            return
        }

        // Local rows change only after both remote calls have succeeded. A remote failure
        // therefore leaves the local data untouched for the retry.
        queries.transaction {
            queries.deleteFavouriteByInsightType(InsightType.SALES_MEDDIC.type)
            if (!replacementAlreadyFavourite) {
                queries.insertFavourite(
                    replacementRemoteId,
                    replacement.type,
                    meddic.createdAt,
                )
            }
        }
        prefs.setMeddicSwapDone()
        analyticsHelper.logButtonClicked("favourites_meddic_swapped")
    }
}
