package com.peldedex.zentetro.data.remote.calendarnudge

import com.peldedex.zentetro.domain.model.calendarnudge.PreCallBrief
import com.peldedex.zentetro.domain.model.calendarnudge.PreCallMeeting
import com.peldedex.zentetro.domain.repository.remote.PreCallBriefRepository

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlin.time.Instant

/**
 * The concrete [PreCallBriefRepository] behind the pre-call context card. The primary call does not
 * swallow CancellationException; it returns `null` only for ordinary failures.
 *
 * It joins three reads, each through the [PreCallContextSource] seam:
 *   1. the pre-call context → one row per matched prior recording;
 *   2. the titles — so the card shows a display name when one exists;
 *   3. the insight(s) (meeting_report/summary) + the action_items checklist.
 *
 * Content is bounded here before the card sees it: the snippet, the checklist, and the row count are
 * capped. The action_items markdown is reduced to its OPEN items only (a completed checkbox is
 * excluded), so actions already ticked off in the meeting do not resurface as open work.
 */
class PreCallBriefRepositoryImpl(private val source: PreCallContextSource) : PreCallBriefRepository {

    /**
     * Three rows are requested, and duplicates by recording are then removed. The card may
     * therefore show fewer than three meetings even when more exist.
     */
    override suspend fun getPreCallBrief(calendarEventId: String): PreCallBrief? =
        try {
            // Keep at most three distinct recordings.
            val rows = source.context(calendarEventId, PreCallBrief.MAX_MEETINGS)
                .distinctBy { it.localRecordingId }
                .take(PreCallBrief.MAX_MEETINGS)

            if (rows.isEmpty()) {
                // An empty brief, not null, is returned here, so "no prior meetings" stays
                // distinct from the null that signals a failed lookup.
                PreCallBrief(calendarEventId, emptyList())
            } else {
                val ids = rows.map { it.localRecordingId }
                // Each read is non-blocking: a failed titles read falls back to no display name
                // (displayName=null), a failed insights read falls back to no notes.
                val titles = runCatching { source.titles(ids) }.getOrDefault(emptyList())
                    .associate { it.localRecordingId to it.displayName }
                // groupBy keeps the source order within each recording. findContent then picks the
                // first row of each type in that order.
                val notesByRecording = runCatching { source.insights(ids, INSIGHT_TYPES) }.getOrDefault(emptyList())
                    .groupBy { it.localRecordingId }

                PreCallBrief(
                    calendarEventId = calendarEventId,
                    meetings = rows.map { row ->
                        row.toMeeting(titles[row.localRecordingId], notesByRecording[row.localRecordingId].orEmpty())
                    },
                )
            }
        } catch (e: CancellationException) {
            // On the JVM this is the same type as kotlinx coroutine cancellation. It must be
            // rethrown before the generic Exception catch, or a cancelled caller would get null
            // instead of being cancelled.
            throw e // never swallow coroutine cancellation
        } catch (e: Exception) {
            // Log the failure but never surface it — the card simply does not appear.
            Napier.e("PreCallBriefRepository: get_pre_call_context failed for $calendarEventId", e)
            null
        }

    private fun PreCallContextRow.toMeeting(
        displayName: String?,
        insights: List<RecordingInsightRow>,
    ): PreCallMeeting {
        // meeting_report wins whenever it has non-blank content. A summary is used only as the
        // fallback.
        val report = insights.findContent("meeting_report") ?: insights.findContent("summary")
        // A recordedAt value that fails to parse becomes null rather than failing the whole brief.
        return PreCallMeeting(
            localRecordingId = localRecordingId,
            title = displayName?.takeIf { it.isNotBlank() },
            recordedAt = recordedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
            matchedBy = matchedBy,
            reportSnippet = report?.let { truncate(it, SNIPPET_MAX_CHARS) },
            openActionItems = insights.findContent("action_items")?.let(::openActionItems),
        )
    }

    /** The content of the first insight of [type], or null if absent or blank. */
    private fun List<RecordingInsightRow>.findContent(type: String): String? =
        firstOrNull { it.insightType == type }?.content?.takeIf { it.isNotBlank() }

    companion object {
        const val SNIPPET_MAX_CHARS = 280

        /** Per-meeting cap on the open-action-items digest. */
        const val ACTION_ITEMS_MAX_CHARS = 400
        /**
         * This must list every type that findContent looks up below. A type left out here is never
         * fetched, so its field always stays null.
         */
        val INSIGHT_TYPES = listOf("meeting_report", "summary", "action_items")

        /** Trim and cap [text] to [max] chars, appending "…" when it was actually cut. */
        fun truncate(text: String, max: Int): String {
            val t = text.trim()
            // The cap counts characters before the ellipsis. A 300-char text with max 280 keeps
            // its first 280 chars, trims any trailing spaces, then adds "…", so the result can be
            // 281 chars long.
            return if (t.length <= max) t else t.take(max).trimEnd() + "…"
        }

        /** Whether [line] is a *completed* markdown checkbox, e.g. `- [x] ship it`. */
        private fun isChecked(line: String): Boolean {
            val l = line.trimStart()
            return l.startsWith("- [x]", ignoreCase = true) || l.startsWith("* [x]", ignoreCase = true)
        }

        /** Whether [line] is an *open* markdown checkbox bullet, e.g. `- [ ] follow up`. */
        private fun isOpenBox(line: String): Boolean {
            val l = line.trimStart()
            return l.startsWith("- [ ]") || l.startsWith("* [ ]")
        }

        /**
         * Reduce an `action_items` markdown checklist to its OPEN items — drop every completed
         * `- [x]` line, keep the rest verbatim — then cap. Retaining a finished checkbox would
         * resurface actions ALREADY DONE in the meeting as open work.
         *
         * A non-checklist digest (plain bullets / prose) carries no done/open marker, so it is passed
         * through whole. A checklist whose items are ALL checked yields `null` — every action was
         * closed.
         */
        fun openActionItems(markdown: String): String? {
            // A line that looks like a checkbox only after trimming its leading whitespace still
            // counts, so indented sub-items are classified too. The open-box test is
            // case-sensitive, while the checked test accepts "[X]" as well as "[x]".
            val lines = markdown.lines()
            val isChecklist = lines.any { isOpenBox(it) || isChecked(it) }
            // A checklist with NO open box is *entirely* completed — nothing is open.
            if (isChecklist && lines.none { isOpenBox(it) }) return null
            // A checklist keeps only the open boxes; a plain-text digest is kept whole.
            val openOnly = if (isChecklist) lines.filterNot { isChecked(it) } else lines
            return openOnly.joinToString("\n").trim()
                .takeIf { it.isNotBlank() }
                ?.let { truncate(it, ACTION_ITEMS_MAX_CHARS) }
        }
    }
}
