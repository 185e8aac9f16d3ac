/*
 * Declares note feedback storage: upsert one entry from an input, or list a local recording's
 * entries, each wrapped in Result.
 */
package com.peldedex.zentetro.domain.repository.feedback

import com.peldedex.zentetro.domain.model.feedback.NoteFeedback
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackInput

interface NoteFeedbackRepository {
    suspend fun upsert(input: NoteFeedbackInput): Result<NoteFeedback>
    suspend fun getForRecording(localRecordingId: Int): Result<List<NoteFeedback>>
}
