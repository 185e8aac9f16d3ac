package com.peldedex.zentetro.presentation.ui.features.transcript

// Leading headings that aren't part of the model's actual summary:
//   - a "Your Notes" section heading (in the recording's language) introducing the
//     user's own notes,
//   - a bare summary heading (`# Summary` or a `**Summary**` line, in any of several
//     languages) at the very top of the model output.
// Either one is stripped from the top of the body so the Summary view doesn't read
// as two concatenated summaries.
private val HeadingRe = Regex("^\\s{0,3}#{1,6}\\s+(.+?)\\s*#*\\s*$")
/**
 * The colon may sit outside the closing markers, so both "**Summary**:" and "**Summary:**" match;
 * normalise drops the inner colon.
 */
private val BoldLineRe = Regex("^\\s*(?:\\*\\*|__)(.+?)(?:\\*\\*|__)\\s*:?\\s*$")

private val YourNotesTitles: Set<String> = setOf(
    "your notes", "my notes", "dine noter", "deine notizen", "ihre notizen",
    "tus notas", "sus notas", "vos notes", "tes notes", "le tue note", "le sue note",
    "\u3042\u306a\u305f\u306e\u30e1\u30e2", "\u30e1\u30e2", // あなたのメモ / メモ
    "\ub0b4 \ub178\ud2b8", "\ub0b4 \uba54\ubaa8", // 내 노트 / 내 메모
    "notatene dine", "dine notater", "je notities", "uw notities",
    "dina anteckningar", "\u4f60\u7684\u7b14\u8bb0", "\u60a8\u7684\u7b14\u8bb0", // 你的笔记 / 您的笔记
    "suas notas", "as suas notas",
)

private val BareSummaryTitles: Set<String> = setOf(
    "summary", "opsummering", "resumé", "zusammenfassung", "resumen", "résumé",
    "riepilogo", "sintesi", "要約", "まとめ", "요약", "oppsummering", "sammendrag",
    "samenvatting", "sammanfattning", "摘要", "总结", "resumo", "ringkasan",
    "yhteenveto", "podsumowanie", "özet", "सारांश", "резюме", "краткое содержание",
)

fun cleanSummaryForDisplay(markdown: String): String {
    var lines = markdown.lines().dropWhile { it.isBlank() }

    fun headingText(line: String): String? = HeadingRe.matchEntire(line)?.groupValues?.get(1)
    fun boldLineText(line: String): String? = BoldLineRe.matchEntire(line)?.groupValues?.get(1)

    // Underscores become spaces and stray asterisks go, so "__Your_Notes__" and "Your Notes"
    // compare equal; both ASCII and full-width colons are trimmed.
    fun normalise(title: String): String =
        title.replace("*", "").replace("_", " ").trim()
            .trimEnd(':', '\uFF1A').trim().lowercase()

    fun isYourNotesTitle(title: String) = normalise(title) in YourNotesTitles
    fun isBareSummaryTitle(title: String) = normalise(title) in BareSummaryTitles

    // Strip the user-notes prefix: its heading, everything down to the next heading,
    // then any blank lines.
    val startsWithYourNotes =
        headingText(lines.firstOrNull() ?: "")?.let(::isYourNotesTitle) == true
    if (startsWithYourNotes) {
        lines = lines.drop(1)
        // Only a heading ends the notes block; if no heading follows, every line is dropped and
        // the blank check below returns the input unchanged.
        lines = lines.dropWhile { headingText(it) == null }
        lines = lines.dropWhile { it.isBlank() }
    }

    // Strip a bare leading summary heading (`#...` or a `**Title**` line).
    val firstLine = lines.firstOrNull()
    // Only the first line after notes removal is checked, so a summary heading further down stays
    // in the body.
    val bareTitle = if (firstLine != null) headingText(firstLine) ?: boldLineText(firstLine) else null
    if (bareTitle != null && isBareSummaryTitle(bareTitle)) {
        lines = lines.drop(1)
        lines = lines.dropWhile { it.isBlank() }
    }

    val cleaned = lines.joinToString("\n").trimEnd()
    // Falling back to the raw markdown keeps a body made only of stripped headings from showing as
    // empty.
    return if (cleaned.isBlank()) markdown else cleaned
}
