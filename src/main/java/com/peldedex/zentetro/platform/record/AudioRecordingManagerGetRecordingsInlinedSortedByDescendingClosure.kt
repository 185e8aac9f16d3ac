package com.peldedex.zentetro.platform.record

import java.io.File

/** Orders recording files newest first by last-modified time. */
class AudioRecordingManagerGetRecordingsInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Arguments are swapped so newer files sort first. The casts throw if an element is not a
        // File.
        return compareValues((b as File).lastModified(), (a as File).lastModified())
    }
}
