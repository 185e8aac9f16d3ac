/*
 * Sends feedback writes and recording reads through the API and converts between domain types and
 * wire forms. upsert builds an upsert DTO from the input plus the app version and platform, which
 * are read afresh on every call. Both operations rethrow cancellation and pass every other
 * exception through map.
 */
package com.peldedex.zentetro.data.local.repository.feedback

import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApi
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApiException
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackRow
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackUpsertDto
import com.peldedex.zentetro.domain.model.feedback.NoteFeedback
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackError
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackInput
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.platform.model.AppPlatform
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException

/**
 * Feedback repository over [NoteFeedbackApi], writing the `note_feedback` table. Failures are
 * mapped to [NoteFeedbackError], with the `23503` foreign-key violation reported as
 * [NoteFeedbackError.NotSynced].
 */
class NoteFeedbackRepositoryImpl(
    private val api: NoteFeedbackApi,
    private val appVersion: () -> String,
    private val platform: () -> AppPlatform,
) : NoteFeedbackRepository {

    /**
     * The comment is normalised before it is sent: "  nice  " becomes "nice", a whitespace-only
     * comment becomes null, and anything longer than 2000 characters after trimming is cut to
     * 2000.
     */
    override suspend fun upsert(input: NoteFeedbackInput): Result<NoteFeedback> = try {
        val row = api.upsert(
            NoteFeedbackUpsertDto(
                localRecordingId = input.localRecordingId,
                target = input.target.wire,
                targetRef = input.targetRef,
                rating = input.rating.value,
                reasons = input.reasons.map { it.wire },
                comment = normalizeComment(input.comment),
                appVersion = appVersion(),
                platform = platformWire(platform()),
                askMessageId = input.askMessageId,
            ),
        )
        // If the returned row has an unrecognised target or rating, error throws
        // IllegalStateException, which the catch below turns into NoteFeedbackError.Failed.
        val domain = row.toDomain()
            ?: error("unrecognised row")
        Result.success(domain)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(map(e))
    }

    override suspend fun getForRecording(localRecordingId: Int): Result<List<NoteFeedback>> = try {
        // `mapNotNull` skips rows with unknown wire values instead of failing the whole read.
        Result.success(api.fetchForRecording(localRecordingId).mapNotNull { it.toDomain() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(map(e))
    }

    /**
     * Logs a warning, then yields NotSynced only for a NoteFeedbackApiException carrying code
     * 23503. Any other exception, or that type with another code, yields Failed.
     */
    private fun map(e: Exception): NoteFeedbackError {
        Napier.w("note_feedback request failed: ${e.message}")
        // FK violation: the note does not exist on the backend yet, i.e. it was never synced.
        return if (e is NoteFeedbackApiException && e.code == FK_VIOLATION) {
            NoteFeedbackError.NotSynced
        } else {
            NoteFeedbackError.Failed
        }
    }

    companion object {
        const val MAX_COMMENT_LENGTH = 2000

        private const val FK_VIOLATION = "23503"

        /** Trim, then cap at [MAX_COMMENT_LENGTH] chars; blank → null. */
        fun normalizeComment(comment: String?): String? =
            comment
                ?.trim()
                ?.take(MAX_COMMENT_LENGTH)
                ?.ifBlank { null }

        /**
         * The when has no else branch, so it must name every AppPlatform value. It returns the
         * lowercase string sent as the platform field.
         */
        fun platformWire(platform: AppPlatform): String = when (platform) {
            AppPlatform.ANDROID -> "android"
            AppPlatform.IOS -> "ios"
            AppPlatform.DESKTOP -> "desktop"
        }
    }
}
