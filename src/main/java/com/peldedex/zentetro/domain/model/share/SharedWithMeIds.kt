package com.peldedex.zentetro.domain.model.share

/**
 * A negative, stable local id for a shared-with-me note. The id is derived from
 * the `shareId`, so the same share always maps to the same id.
 */
fun sharedWithMeNoteId(shareId: String): Int {
    // Mask to a non-negative even value, then negate. Zero is replaced by 2 so
    // the result is always negative.
    val magnitude = (shareId.hashCode() and 0x7FFFFFFE).let { if (it == 0) 2 else it }
    // Example: a hash whose masked value is 10 gives -10; masking drops the sign bit and lowest
    // bit, so distinct shareIds can collide.
    return -magnitude
}

/** True for ids [sharedWithMeNoteId] can produce (negative, even). */
fun isSharedWithMeNoteId(noteId: Int): Boolean = noteId < 0 && noteId % 2 == 0
