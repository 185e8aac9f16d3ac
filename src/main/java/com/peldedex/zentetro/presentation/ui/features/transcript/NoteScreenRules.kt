/*
 * Pure functions that decide what the note screen shows from plain flags and lists. They choose
 * which more-menu items appear and in which sections, and map each item to an analytics id. They
 * also decide rating availability and map the current tab index to a feedback target, using the
 * tab constants below. The header labels for duration, people and folders come from here, as does
 * the avatar selection. The rest order insight types and choose the loading indicator.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.presentation.ui.component.insightCategories
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerIdentity
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerKind

internal const val SUMMARY_TAB = 0
internal const val TRANSCRIPT_TAB = 1

/**
 * EDIT_TRANSCRIPT and EDIT_NOTE share "edit_transcript", so analytics cannot tell them apart; the
 * exhaustive when forces a branch for every new item id.
 */
internal fun noteMenuAnalyticsId(id: NoteMenuItemId): String = "note_menu_" + when (id) {
    NoteMenuItemId.RENAME -> "rename"
    NoteMenuItemId.EDIT_SPEAKERS -> "edit_speakers"
    NoteMenuItemId.EDIT_USER_NOTES -> "edit_user_notes"
    NoteMenuItemId.MOVE_TO_FOLDER -> "move_to_folder"
    NoteMenuItemId.TEXT_SIZE -> "text_size"
    NoteMenuItemId.EDIT_TRANSCRIPT, NoteMenuItemId.EDIT_NOTE -> "edit_transcript"
    NoteMenuItemId.COPY_TEXT -> "copy_text"
    NoteMenuItemId.RATE_GOOD -> "rate_good"
    NoteMenuItemId.RATE_NOT_GOOD -> "rate_not_good"
    NoteMenuItemId.SHARE_LINK -> "share_link"
    NoteMenuItemId.SHARE_TEAM -> "share_team"
    NoteMenuItemId.RETRANSCRIBE -> "retranscribe"
    NoteMenuItemId.DELETE -> "delete"
}

/**
 * Returns up to four sections in fixed order (info, rating, actions, danger) and drops empty ones.
 * A shared view keeps only TEXT_SIZE, COPY_TEXT when the tab has content, and rating if input
 * allows it.
 */
internal fun moreMenuSections(input: NoteMenuInput): List<NoteMenuSection> {
    val shared = input.isSharedView
    val info = buildList {
        if (!shared) add(NoteMenuItem(NoteMenuItemId.RENAME))
        if (!shared && input.isSegmented) add(NoteMenuItem(NoteMenuItemId.EDIT_SPEAKERS))
        if (!shared && input.hasUserNotes) add(NoteMenuItem(NoteMenuItemId.EDIT_USER_NOTES))
        if (!shared) add(NoteMenuItem(NoteMenuItemId.MOVE_TO_FOLDER))
        add(NoteMenuItem(NoteMenuItemId.TEXT_SIZE))
        // At most one edit item is added: none when shared or without transcript content,
        // EDIT_NOTE for text notes, otherwise EDIT_TRANSCRIPT.
        val edit = when {
            shared || !input.hasTranscriptContent -> null
            input.isTextNote -> NoteMenuItemId.EDIT_NOTE
            else -> NoteMenuItemId.EDIT_TRANSCRIPT
        }
        edit?.let { add(NoteMenuItem(it)) }
        if (input.hasContentForTab) add(NoteMenuItem(NoteMenuItemId.COPY_TEXT))
        // Both share items are added or skipped together.
        if (!shared && !input.f6Merged) {
            add(NoteMenuItem(NoteMenuItemId.SHARE_LINK))
            add(NoteMenuItem(NoteMenuItemId.SHARE_TEAM))
        }
    }
    // The rating section records which tab's content is being rated.
    val rating = if (input.ratingAvailable) NoteMenuSection(
        listOf(
            NoteMenuItem(NoteMenuItemId.RATE_GOOD),
            NoteMenuItem(NoteMenuItemId.RATE_NOT_GOOD),
        ),
        rateTarget = ratingTargetForTab(input.currentTab),
    ) else null
    val actions = buildList {
        // Retranscribe needs audio that still exists on a non-text note the user owns.
        if (!shared && input.hasAudio && !input.isTextNote && !input.audioDeleted)
            add(NoteMenuItem(NoteMenuItemId.RETRANSCRIBE))
    }
    val danger = buildList {
        if (!shared) add(NoteMenuItem(NoteMenuItemId.DELETE, destructive = true))
    }
    return listOfNotNull(
        info.takeIf { it.isNotEmpty() }?.let { NoteMenuSection(it) },
        rating,
        actions.takeIf { it.isNotEmpty() }?.let { NoteMenuSection(it) },
        danger.takeIf { it.isNotEmpty() }?.let { NoteMenuSection(it) },
    )
}

/**
 * Any value other than TRANSCRIPT_TAB, including unknown indices, rates the summary.
 */
internal fun ratingTargetForTab(tab: Int): NoteFeedbackTarget =
    if (tab == TRANSCRIPT_TAB) NoteFeedbackTarget.TRANSCRIPT else NoteFeedbackTarget.SUMMARY

internal fun isRatingAvailable(
    feedbackEnabled: Boolean,
    isSharedView: Boolean,
    isTextNote: Boolean,
    currentTab: Int,
    hasContentForTab: Boolean,
    isSynced: Boolean,
): Boolean {
    return feedbackEnabled && !isSharedView && !isTextNote && hasContentForTab && isSynced
}

/**
 * Fractions are truncated before the checks. Example: 3725.9 s becomes 3725, which gives
 * HoursMinutes(1, 2); 0.5 s becomes 0 and gives null.
 */
internal fun durationLabel(durationSeconds: Double, isTextNote: Boolean): DurationLabel? {
    if (isTextNote) return null
    val totalSeconds = durationSeconds.toLong()
    if (totalSeconds <= 0) return null
    return when {
        totalSeconds >= 3600 -> DurationLabel.HoursMinutes(
            hours = (totalSeconds / 3600).toInt(),
            minutes = (totalSeconds % 3600 / 60).toInt(),
        )
        totalSeconds >= 60 -> DurationLabel.Minutes(minutes = (totalSeconds / 60).toInt())
        else -> DurationLabel.Seconds(totalSeconds.toInt())
    }
}

/**
 * Uses the first PERSON as the name; others counts every remaining speaker of any kind. Example:
 * [SELF, PERSON A, UNNAMED] gives NameMore(A, 2). Without a PERSON, only the total count is shown.
 */
internal fun peopleLabel(speakers: List<SpeakerIdentity>): PeopleLabel? {
    if (speakers.isEmpty()) return null
    val primary = speakers.firstOrNull { it.kind == SpeakerKind.PERSON } ?: return PeopleLabel.Count(speakers.size)
    val others = speakers.size - 1
    return if (others > 0) PeopleLabel.NameMore(primary.displayName, others)
    else PeopleLabel.Name(primary.displayName)
}

/**
 * Only PERSON and SELF kinds are kept, all people ahead of self, each group in list order, then
 * capped at max.
 */
internal fun avatarSpeakers(speakers: List<SpeakerIdentity>, max: Int = 2): List<SpeakerIdentity> {
    val namedSpeakers = speakers.filter { it.kind != SpeakerKind.UNNAMED }
    val named = namedSpeakers.filter { it.kind == SpeakerKind.PERSON } +
        namedSpeakers.filter { it.kind == SpeakerKind.SELF }
    return named.take(max)
}

/**
 * The first label is shown, and any further labels are only counted.
 */
internal fun folderLabel(labelNames: List<String>): FolderLabel = when (labelNames.size) {
    0 -> FolderLabel.AddFolder
    1 -> FolderLabel.Name(labelNames[0])
    else -> FolderLabel.NameMore(name = labelNames[0], more = labelNames.size - 1)
}

/**
 * Collects every distinct type across insightCategories except SUMMARY and the favourites.
 * TRANSLATE is moved to the front, and the rest keep category order.
 */
internal fun moreInsightTypes(favourites: Collection<InsightType>): List<InsightType> {
    val all = insightCategories.flatMap { it.types }.distinct()
    val others = all.filter { it != InsightType.SUMMARY && it !in favourites }
    return others.filter { it == InsightType.TRANSLATE } +
        others.filterNot { it == InsightType.TRANSLATE }
}

/**
 * Removes SUMMARY, and distinct keeps the first occurrence of each type in order.
 */
internal fun visibleFavourites(favourites: List<InsightType>): List<InsightType> =
    favourites.filterNot { it == InsightType.SUMMARY }.distinct()

/**
 * Progress steps need both the feature flag and actual steps; otherwise a spinner is used.
 */
internal fun noteLoadingMode(stepsEnabled: Boolean, hasSteps: Boolean): NoteLoadingMode =
    if (stepsEnabled && hasSteps) NoteLoadingMode.ProgressSteps else NoteLoadingMode.Spinner
