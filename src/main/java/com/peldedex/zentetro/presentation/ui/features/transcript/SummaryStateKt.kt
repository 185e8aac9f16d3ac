@file:JvmName("SummaryStateKt")

package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.user.RecordingInsight
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * Derives [SummaryState] from a recording's [insights]: the summary body to show, the
 * set of ready insight types and the summary's creation time.
 */
fun summaryStateFrom(
  insights: List<RecordingInsight>,
  zone: TimeZone = TimeZone.currentSystemDefault(),
): SummaryState {
  // Translated summaries carry a targetLanguage and are skipped, so the body and its timestamp
  // come from the untranslated insight.
  val summaryInsight =
    insights.firstOrNull { it.insightType == InsightType.SUMMARY.type && it.targetLanguage == null }
  return SummaryState(
    summaryContent = summaryInsight?.content?.let(::cleanSummaryForDisplay),
    readyInsightTypes = insights.mapNotNull { InsightType.fromString(it.insightType) }.toSet(),
    summaryCreatedAtMs = parseInsightCreatedAtMs(summaryInsight?.createdAt, zone),
  )
}

/**
 * Parses an insight's `created_at` timestamp (either without an offset, or with an
 * offset / trailing `Z`) to epoch milliseconds, or `null` when it is blank or can't be
 * parsed - callers treat `null` as "can't tell", per [shouldShowUpdateSummaryAction].
 */
fun parseInsightCreatedAtMs(
  createdAt: String?,
  zone: TimeZone = TimeZone.currentSystemDefault(),
): Long? {
  if (createdAt.isNullOrBlank()) return null
  return try {
    // No-offset string - treat as wall time in [zone].
    LocalDateTime.parse(createdAt).toInstant(zone).toEpochMilliseconds()
  } catch (e: IllegalArgumentException) {
    try {
      // Has an offset or "Z" - use its own offset directly.
      Instant.parse(createdAt).toEpochMilliseconds()
    } catch (e: IllegalArgumentException) {
      // A string neither parser accepts gives null, which keeps the update action hidden.
      null
    }
  }
}

/**
 * Whether the "Update Summary" action should be offered: only outside a shared view, when
 * the user has notes and a summary exists, and the notes were edited after the summary
 * was created.
 *
 * Staleness compares only the user-notes edit timestamp with the summary's created-at,
 * both epoch ms. When either is unavailable the action stays hidden rather than guessing.
 */
fun shouldShowUpdateSummaryAction(
  userNotes: String?,
  userNotesEditedAtMs: Long?,
  hasSummary: Boolean,
  summaryCreatedAtMs: Long?,
  isSharedView: Boolean,
): Boolean {
  if (isSharedView) return false
  if (userNotes.isNullOrBlank() || !hasSummary) return false
  if (userNotesEditedAtMs == null || summaryCreatedAtMs == null) return false
  // Strictly greater, so edits in the same millisecond as creation do not count as stale.
  return userNotesEditedAtMs > summaryCreatedAtMs
}
