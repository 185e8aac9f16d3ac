/*
 * Stores custom prompts in a local SQLDelight table and mirrors each change to a remote API when
 * the prompt has a server id. Every write changes the local database first, and a failed remote
 * call is only logged, so the local change still succeeds. The server id is held in the remoteId
 * column; a row with a null remoteId exists only on the device. syncPrompts pushes locally edited
 * synced rows, fetches all remote prompts, and then swaps every synced local row for the server
 * copies inside one transaction.
 */
package com.peldedex.zentetro.data.local.repository.insight

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.remote.CustomPromptsApi
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import database.CustomPrompt
import database.CustomPromptQueries
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class CustomPromptRepositoryImpl(
    private val database: ZenteTroDatabase,
    private val customPromptsApi: CustomPromptsApi,
    private val getUserIdUseCase: GetUserIdUseCase,
) : CustomPromptRepository {

    private val queries: CustomPromptQueries = database.customPromptQueries

    /**
     * asFlow re-runs the query each time SQLDelight reports a change to its tables, so collectors
     * get the full list again after every insert, update or delete.
     */
    override fun getAllPrompts(): Flow<List<CustomPrompt>> {
        return queries.getAllPrompts()
            .asFlow()
            .mapToList()
    }

    override suspend fun getPromptById(id: Long): CustomPrompt? {
        return queries.getPromptById(id).executeAsOneOrNull()
    }

    override suspend fun savePrompt(title: String, promptText: String): Result<Unit> {
        return runCatching {
            @OptIn(ExperimentalTime::class)
            val now = Clock.System.now().toEpochMilliseconds()
            // A failed user id lookup is treated like having no user, so the prompt is saved with
            // a null remoteId and never sent to the server.
            val userId = getUserIdUseCase(Unit).getOrNull()

            var remoteId: Long? = null
            if (userId != null) {
                try {
                    val remote = customPromptsApi.insert(
                        userId = userId,
                        title = title,
                        promptText = promptText,
                    )
                    remoteId = remote.id
                } catch (e: Exception) {
                    Napier.e("Failed to insert custom prompt remotely: ${e.message}", e)
                }
            }

            // createdAt and updatedAt are both set to now, so syncPrompts' updatedAt > createdAt
            // test sees a new row as unedited.
            queries.insertPrompt(
                remoteId,
                title,
                promptText,
                now,
                now,
                false,
            )
        }
    }

    override suspend fun updatePrompt(id: Long, title: String, promptText: String): Result<Unit> {
        return runCatching {
            @OptIn(ExperimentalTime::class)
            val now = Clock.System.now().toEpochMilliseconds()

            // The new updatedAt makes updatedAt exceed createdAt. For example, a prompt created at
            // 1000 and edited at 1500 is picked up by syncPrompts if the remote update below
            // fails.
            queries.updatePrompt(
                title,
                promptText,
                now,
                id,
            )

            // Read back the prompt to get its remote id for the API call
            val localPrompt = queries.getPromptById(id).executeAsOneOrNull()
            // A missing row or a local-only prompt skips the remote call entirely.
            localPrompt?.remoteId?.let { remoteId ->
                try {
                    customPromptsApi.update(
                        id = remoteId,
                        title = title,
                        promptText = promptText,
                    )
                    // Only an edit the server holds is marked; a failed one is pushed by syncPrompts.
                    queries.markPromptSynced(now, id)
                } catch (e: Exception) {
                    Napier.e("Failed to update custom prompt remotely: ${e.message}", e)
                }
            }
        }
    }

    override suspend fun setFavourite(id: Long, favourite: Boolean): Result<Unit> {
        return runCatching {
            // Local and remote updates run in NonCancellable so cancellation
            // of the caller does not interrupt them
            withContext(NonCancellable) {
                // The local flag is written first, so it stays set even when the remote call
                // fails.
                queries.setPromptFavourite(favourite, id)

                val prompt = queries.getPromptById(id).executeAsOneOrNull()
                if (prompt != null) {
                    prompt.remoteId?.let { remoteId ->
                        try {
                            customPromptsApi.setFavourite(remoteId, favourite)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Napier.e("Failed to set custom prompt favourite remotely: ${e.message}", e)
                        }
                    }
                }
            }
        }
    }

    override suspend fun deletePrompt(id: Long): Result<Unit> {
        return runCatching {
            // Get the remote id before deleting so we can delete remotely
            val localPrompt = queries.getPromptById(id).executeAsOneOrNull()
            val remoteId = localPrompt?.remoteId

            queries.deletePrompt(id)

            remoteId?.let {
                try {
                    customPromptsApi.delete(id = it)
                } catch (e: Exception) {
                    Napier.e("Failed to delete custom prompt remotely: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Returns nothing: every error is logged and swallowed, so callers cannot tell whether the
     * sync ran.
     */
    override suspend fun syncPrompts() {
        try {
            // Edits whose remote update failed go up first, so the fetch below does not overwrite
            // them.
            queries.getAllPrompts().executeAsList()
                .filter { it.remoteId != null && it.updatedAt > it.createdAt }
                .forEach { customPromptsApi.update(it.remoteId!!, it.title, it.promptText) }
            // The fetch runs before the transaction, so a failed push or fetch leaves local prompts
            // untouched.
            val remotePrompts = customPromptsApi.fetchAll()

            // Catches errors from the transaction. SQLDelight rolls the transaction back when its
            // body throws, so a partial replace is not kept.
            try {
                Napier.d("Synced ${remotePrompts.size} custom prompts from remote")

                @OptIn(ExperimentalTime::class)
                val now = Clock.System.now().toEpochMilliseconds()

                // Replace all synced local prompts with the remote ones; local-only prompts are kept
                queries.transaction {
                    // Only rows with a remoteId are removed. Rows created while the user id was
                    // unavailable keep their local data.
                    queries.getAllPrompts().executeAsList()
                        .filter { it.remoteId != null }
                        .forEach { queries.deletePrompt(it.id) }
                    // Server prompts are inserted with createdAt equal to updatedAt, so the next
                    // sync does not push them back as edits.
                    remotePrompts.forEach { remote ->
                        queries.insertPrompt(
                            remote.id,
                            remote.title,
                            remote.promptText,
                            now,
                            now,
                            remote.isFavourite,
                        )
                    }
                }
            } catch (e: Exception) {
                Napier.e("Error syncing custom prompts: ${e.message}", e)
            }
        } catch (e: Exception) {
            Napier.e("Error syncing custom prompts: ${e.message}", e)
        }
    }
}
