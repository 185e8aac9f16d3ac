package com.peldedex.zentetro.domain.model.email

/**
 * Parsing and validation of a free-text list of email addresses.
 *
 * [parse] handles:
 *  - `,` `;` newlines as separators
 *  - plain lists:        `a@mail.example, c@mail.example`
 *  - bare emails:        `user@mail.example`
 *  - display names:      `Jane Roe <jane@mail.example>`
 *  - quoted names:       `"Roe, Jane" <jane@mail.example>`  (comma inside quotes is safe)
 *  - mixed forms:        `john@mail.example; "Roe, Jane" <jane@mail.example>`
 */
object EmailListParser {

    /** Basic address shape: local part, `@`, domain with a TLD of two or more letters. */
    private val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    /** Matches a display name in quotes only when it directly precedes `<addr>`. */
    private val quotedName = Regex("[\"“][^\"“”\\r\\n]*[\"”]\\s*(?=<)")

    /** Captures the address inside `<...>`. */
    private val bracketed = Regex("<([^<>]*)>")

    /** Wrapper/punctuation noise stripped from token edges so `<a@b.example>` and `a@b.example,` become `a@b.example`. */
    private const val WRAPPERS = "<>()[]\"'“”‘’"
    private const val PUNCTUATION = ".,;:"

    /**
     * Result of [parse]: [valid] addresses, lowercased and de-duplicated in first-seen order,
     * and [invalid], the remaining non-empty tokens that failed [isValid].
     */
    data class Parsed(val valid: List<String>, val invalid: List<String>)

    fun isValid(email: String): Boolean = emailRegex.matches(email)

    /** Parses a free-text string into valid and invalid addresses. */
    fun parse(raw: String): Parsed {
        /**
         * LinkedHashSet keeps first-seen order while ignoring repeats.
         */
        val valid = LinkedHashSet<String>() // case-insensitive de-dupe, preserve first-seen order
        val invalid = LinkedHashSet<String>()

        // Remove quoted display names (e.g. "Roe, Jane" <jane@mail.example> -> <jane@mail.example>)
        // before splitting, since the quoted name may contain the separators used below.
        val flattened = quotedName.replace(raw, " ")

        // Split into chunks on `;` and newlines, then each chunk on `,`.
        for (chunk in flattened.split(';', '\n', '\r')) {
            val parts = chunk.split(',')

            for ((index, part) in parts.withIndex()) {
                if (bracketed.containsMatchIn(part)) {
                    // Walk every `<addr>` group in the part: from the text before a group keep only
                    // tokens that are valid addresses, then take the group's own tokens. After the
                    // last group, keep only tokens containing `@`.
                    var cursor = 0
                    for (match in bracketed.findAll(part)) {
                        // Text before a bracket group keeps only tokens that are already valid
                        // addresses, so display-name words are dropped rather than reported
                        // invalid.
                        for (token in tokens(part.substring(cursor, match.range.first)))
                            if (isValid(clean(token))) take(valid, invalid, token)
                        for (token in tokens(match.groupValues[1])) take(valid, invalid, token)
                        cursor = match.range.last + 1
                    }
                    // After the last group, only tokens with an at sign are kept, so trailing name
                    // words are ignored.
                    for (token in tokens(part.substring(cursor))) if
                        (token.contains('@')
                    ) take(valid, invalid, token)
                    continue
                }
                // Skip the surname half of a comma-split `Surname, Given <addr>` display name.
                if (isSurname(part, parts.getOrNull(index + 1))) continue
                for (token in tokens(part)) take(valid, invalid, token)
            }
        }

        /**
         * Empty or whitespace-only input yields two empty lists.
         */
        return Parsed(valid.toList(), invalid.toList())
    }

    /**
     * True when [part] is the surname half of a comma-split display name: it has no `@` of its
     * own, and [next] contains a `<` preceded by a non-empty name (`Roe, Jane <jane@mail.example>`).
     */
    private fun isSurname(part: String, next: String?): Boolean =
        next != null && !part.contains('@') && next.contains('<') &&
                clean(next.substringBefore('<')).isNotEmpty()

    /** Splits a chunk on whitespace, keeping any trailing token that lacks a terminator. */
    private fun tokens(text: String): List<String> {
        val result = ArrayList<String>()
        var start = 0
        // Runs one past the last index so a trailing token with no whitespace after it is still
        // emitted.
        for (i in 0..text.length) {
            val end = i == text.length
            if (end || text[i].isWhitespace()) {
                // Skipped when start equals i, so runs of whitespace produce no empty tokens.
                if (i > start) result.add(text.substring(start, i))
                start = i + 1
            }
        }
        return result
    }

    /** Strips wrapper/punctuation noise from a token's edges. */
    private fun clean(token: String): String =
        token.trim { it.isWhitespace() || it in WRAPPERS || it in PUNCTUATION }

    /** Cleans a token and files it into valid or invalid; empty results are dropped. */
    private fun take(valid: LinkedHashSet<String>, invalid: LinkedHashSet<String>, token: String) {
        val cleaned = clean(token)
        if (cleaned.isEmpty()) return
        if (isValid(cleaned)) valid.add(cleaned.lowercase()) else invalid.add(cleaned)
    }
}
