/*
 * Rating stored as plus or minus one.
 */
package com.peldedex.zentetro.domain.model.feedback

enum class NoteRating(val value: Int) {
    GOOD(1),
    NOT_GOOD(-1);

    companion object {
        /**
         * Any other integer, including zero, yields null.
         */
        fun fromValue(value: Int): NoteRating? =
            entries.firstOrNull { it.value == value }
    }
}
