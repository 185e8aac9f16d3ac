package com.peldedex.zentetro.domain.model

import com.peldedex.zentetro.domain.model.usage.PlanTier
import database.Recording
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Projects the partial fields into a [PartialTranscript]; null when the
 * recording was not truncated (no transcribed seconds).
 */
fun partialTranscriptOf(
    transcribedSeconds: Long?,
    partialReason: String?,
    audioDeleted: Boolean
): PartialTranscript? {
    // A null count means untruncated; a count of zero still yields a partial transcript.
    val seconds = transcribedSeconds ?: return null
    // Counts above Int.MAX_VALUE are clamped rather than overflowing on conversion; negatives
    // become 0.
    return PartialTranscript(
        transcribedSeconds = seconds.coerceIn(0, Int.MAX_VALUE.toLong()).toInt(),
        reason = PartialReason.fromServer(partialReason),
        audioDeleted = audioDeleted
    )
}

/** Projects a recording's partial fields; null when untruncated. */
val Recording.partialTranscript: PartialTranscript?
    get() = partialTranscriptOf(transcribedSeconds, partialReason, audioDeleted)

/**
 * Resolves a sync payload's partial fields against the local snapshot by
 * field presence: an absent field keeps the local value, an explicit JSON null
 * clears it, a present value replaces it.
 */
fun resolvePartialMarkerFromPayload(payload: JsonObject, local: PartialMarker): PartialMarker {
    // JsonObject lookup returns Kotlin null only when the key is absent, which is distinct from a
    // JsonNull value.
    val seconds = when (val el = payload["transcribed_seconds"]) {
        null -> local.seconds // ABSENT → keep
        is JsonNull -> null // explicit null → clear
        is JsonPrimitive -> el.longOrNull ?: local.seconds // unparseable → keep, don't null
        else -> local.seconds // object/array (malformed) → keep
    }
    // A numeric or boolean reason is ignored so that only string content ever becomes a reason.
    val reason = when (val el = payload["partial_reason"]) {
        null -> local.reason
        is JsonNull -> null
        is JsonPrimitive -> if (el.isString) el.content else local.reason // non-string → keep
        else -> local.reason
    }
    // Seconds and reason resolve independently, so a payload may clear one and keep the other.
    return PartialMarker(seconds, reason)
}

/** Chip surfaces only once transcription settled (completed or error). */
fun showsPartialChip(partial: PartialTranscript?, transcriptionStatus: String): Boolean =
    partial != null && (
        transcriptionStatus == TranscriptStatus.COMPLETED.status ||
        transcriptionStatus == TranscriptStatus.ERROR.status
    )

/** Maps the plan tier to the action offered for a partial transcript. */
fun partialActionFor(tier: PlanTier): PartialAction = when (tier) {
    // Exhaustive when: a new PlanTier fails compilation here until it is mapped.
    PlanTier.PRO, PlanTier.TRIAL -> PartialAction.TRANSCRIBE
    PlanTier.FREE, PlanTier.TRIAL_EXHAUSTED -> PartialAction.UPGRADE
}
