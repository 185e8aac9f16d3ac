package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent

/**
 * All inputs the share sheet needs, snapshotted by the host when it opens it: the summary
 * text, the pre-rendered export content, the existing-share state and guest gating.
 */
data class ShareSheetArgs(
    val localRecordingId: Int,
    val remoteId: Long?,
    val title: String,
    val currentTab: ShareTab,

    /** Summary markdown; null when there is none. */
    val summaryMarkdown: String?,
    val summaryStatus: SummaryStatus,

    /** Plain transcript; null when unavailable. */
    val transcriptText: String?,

    /** Pre-rendered export content. */
    val exportContent: ShareContent,

    /** True once a share link exists for this recording. */
    val shareLinkExists: Boolean,

    /** True when this recording is a note someone shared with the caller. */
    val isSharedView: Boolean,

    /** Name of the user who shared the note; null while unknown. */
    val sharedByName: String?,

    val isGuest: Boolean,

    /** Whether the Access V2 sharing flow is in use. */
    val accessV2: Boolean = false,

    /** The note's V2 share id once shared (null = not yet shared / V1). */
    val sharedShareId: String? = null,

    /** URL of the shown external link. */
    val sharedLinkUrl: String? = null,

    /** External access level shown in the header; null for V1. */
    val sharedAccessLevel: NoteAccessLevel? = null,
)
