package com.peldedex.zentetro.data.local.repository.feedback

import com.peldedex.zentetro.data.remote.feedback.FeedbackApi
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackError
import com.peldedex.zentetro.domain.model.feedback.FeedbackClientInfo
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

/**
 * Bridges the [FeedbackApi] to the domain contract, sending each draft together
 * with the client info supplied by the [clientInfo] provider.
 */
class AppFeedbackRepositoryImpl(
    private val api: FeedbackApi,
    private val clientInfo: () -> FeedbackClientInfo,
) : AppFeedbackRepository {

    override suspend fun share(draft: AppFeedbackDraft): Result<Unit> = try {
        // The client info is read on every call, so each draft carries values current at send
        // time.
        api.share(draft, clientInfo())
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: AppFeedbackError) {
        Result.failure(e)
    } catch (e: Exception) {
        // Any other failure is logged and reported as a server error.
        Napier.e("Share feedback failed", e)
        Result.failure(AppFeedbackError.Server(e))
    }
}
