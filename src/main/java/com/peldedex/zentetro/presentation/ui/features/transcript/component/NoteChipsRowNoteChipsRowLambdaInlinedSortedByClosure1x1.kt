/*
 * Compares two values by casting each to String and comparing the lowercased forms, so a
 * non-String argument throws ClassCastException.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import java.util.Comparator

/** Orders chip labels case-insensitively (root-locale lowercase). */
internal class NoteChipsRowNoteChipsRowLambdaInlinedSortedByClosure1x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as String).lowercase(), (b as String).lowercase())
}
