package com.peldedex.zentetro.data.remote

/**
 * Runs [update]; if it touched no rows but an untranslated row exists (for example one inserted
 * concurrently), the update is retried once. If still nothing was updated, or no row exists,
 * [insert] is run.
 */
internal suspend fun replaceOrInsertOnce(
    update: suspend () -> Int,
    insert: suspend () -> Unit,
    untranslatedRowExists: suspend () -> Boolean,
) {
    // A positive count means an existing row was replaced, so no insert is needed.
    if (update() > 0) return
    if (untranslatedRowExists()) {
        // A row appearing between the first update and the existence check gets one more update
        // instead of a duplicate insert.
        if (update() > 0) return
    }
    insert()
}
