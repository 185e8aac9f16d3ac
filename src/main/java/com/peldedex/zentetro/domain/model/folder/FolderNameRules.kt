package com.peldedex.zentetro.domain.model.folder

import kotlin.text.Regex

/**
 * Pure folder-naming rules: normalisation + validation for folder names.
 *
 * Callers that create or rename folders should use [validate] rather than
 * re-implement the checks.
 *
 * Normalisation: trim the ends and collapse any run of whitespace into a single
 * space. Length is measured in Unicode code points.
 *
 * Duplicate ⇒ no create. Comparison is case-insensitive on the normalised name;
 * passing an [ignoreId] excludes that folder, so a folder being renamed does not
 * clash with itself.
 */
public object FolderNameRules {
    /** Maximum folder name length, in Unicode code points. */
    public const val MAX_LENGTH: Int = 40

    /**
     * \s also matches tabs and newlines, so a pasted multi-line name collapses onto one line.
     */
    private val whitespace = Regex("\\s+")

    /** Trim + collapse internal whitespace runs to a single space. */
    public fun normalise(input: String): String =
        input.trim().replace(whitespace, " ")

    /**
     * Outcome of validating a folder name: [Ok] or a reason to refuse.
     */
    public sealed interface Result {
        /** Valid, new folder name; [name] is the normalised form. */
        public data class Ok(val name: String) : Result

        // The normalised name is empty.
        public data object Blank : Result

        // More than MAX_LENGTH code points after normalisation.
        public data object TooLong : Result

        /** A folder with this name already exists ([existingId]). */
        public data class Duplicate(val existingId: Long) : Result
    }

    /**
     * Validate [input] as a new (or renamed) folder name against the current
     * [existing] folders. Pass [ignoreId] when renaming that folder itself, so
     * it is not flagged as a duplicate of itself.
     */
    public fun validate(
        input: String,
        existing: List<FolderSummary>,
        ignoreId: Long? = null,
    ): Result {
        val name = normalise(input)
        // Whitespace-only input normalises to empty and is refused before the length or duplicate
        // checks.
        if (name.isEmpty()) return Result.Blank
        // Measured after normalisation, so "a   b" counts 3; a surrogate pair counts once, so a
        // 40-emoji name passes while its UTF-16 length is 80.
        if (name.codePointCount() > MAX_LENGTH) return Result.TooLong

        // lowercase() with no locale argument is locale-independent, so the key does not shift
        // with device language.
        val key = name.lowercase()
        val clash = existing.firstOrNull {
            (ignoreId == null || it.id != ignoreId) && normalise(it.name).lowercase() == key
        }
        if (clash != null) return Result.Duplicate(existingId = clash.id)
        return Result.Ok(name)
    }

    /**
     * Whether a "create folder" option should be offered for [query] —
     * i.e. [validate] yields [Result.Ok] (valid and not a duplicate).
     */
    public fun shouldOfferCreate(query: String, existing: List<FolderSummary>): Boolean =
        validate(query, existing) is Result.Ok

    /**
     * Filter match: case-insensitive substring of the normalised [query] in
     * [name]. A blank query matches every folder.
     */
    public fun matches(query: String, name: String): Boolean =
        name.lowercase().contains(normalise(query).lowercase())

    /** Code-point length that counts a surrogate pair as one (emoji-safe). */
    private fun String.codePointCount(): Int = withIndex().count { (i, c) ->
        !(c.isLowSurrogate() && i > 0 && this[i - 1].isHighSurrogate())
    }
}
