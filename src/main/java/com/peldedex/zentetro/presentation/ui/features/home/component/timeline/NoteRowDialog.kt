package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import database.Recording

// Which NoteRow dialog is open, together with the recording it acts on.
sealed interface NoteRowDialog {
    /**
     * Every case carries its recording, so a dialog stays bound to the row it was opened from.
     */
    val recording: Recording

    data class Rename(override val recording: Recording) : NoteRowDialog

    data class Delete(override val recording: Recording) : NoteRowDialog

    data class DeleteAudio(override val recording: Recording) : NoteRowDialog

    /**
     * Holds the recording whose retry was refused by a limit.
     */
    data class RetryLimit(override val recording: Recording) : NoteRowDialog

    data class ShareLink(override val recording: Recording) : NoteRowDialog
}
