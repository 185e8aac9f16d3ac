package com.peldedex.zentetro.domain.repository.feedback

import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft

/** Shares the app feedback draft. */
interface AppFeedbackRepository {
    /**
     * Failure comes back inside the Result rather than as a thrown exception.
     */
    suspend fun share(draft: AppFeedbackDraft): Result<Unit>
}
