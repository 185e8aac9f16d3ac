package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import java.util.concurrent.CancellationException

/**
 * Logic for the tap-to-rename flow behind the speaker-names flag. The entitlement [gate]
 * and the [saveNames] write are injected.
 */
class SpeakerRenameFlow(
    private val gate: suspend () -> FeatureAccessResult,
    private val saveNames: suspend (Map<String, String>) -> Result<Map<String, SpeakerName>>,
) {
    /**
     * Decides what tapping a speaker does.
     *
     * @param label the tapped stable speaker key.
     * @param isSharedView shared links are read-only → never rename ([Ignored]).
     * @param namesUiEnabled the speaker-names flag: when false, tap-to-rename never appears
     *   and every tap returns [Legacy].
     * @param names the current speaker-name map.
     * @param profileName the current user's profile name (null if unset).
     * @param attendees event attendee names for the suggestion chips (computed by the caller).
     * @param occurrences how many of this speaker's turns the caller has counted so far.
     */
    suspend fun onSpeakerTap(
        label: String,
        isSharedView: Boolean,
        namesUiEnabled: Boolean,
        names: Map<String, SpeakerName>,
        profileName: String?,
        attendees: List<String>,
        occurrences: Int,
    ): SpeakerTapOutcome {
        // Checked first so a shared view stays read-only whatever the flag or entitlement says,
        // and the gate is never called for it.
        if (isSharedView) return SpeakerTapOutcome.Ignored
        // Checked before the gate so that with the flag off no entitlement lookup runs and the tap
        // keeps its legacy behaviour.
        if (!namesUiEnabled) return SpeakerTapOutcome.Legacy
        // The label is carried along so the upgrade dialog knows which speaker was tapped.
        if (!isAllowed()) return SpeakerTapOutcome.Upgrade(label)
        // A label with no entry opens the sheet with an empty name and no AI marker.
        val existing = names[label]
        return SpeakerTapOutcome.Rename(
            RenameSheetState(
                label = label,
                currentName = existing?.name.orEmpty(),
                isGuessed = existing?.source == SpeakerNameSource.Ai,
                attendees = attendees,
                profileName = profileName,
                occurrences = occurrences,
            ),
        )
    }

    /**
     * Whether the gate grants access.
     *
     * Fails closed: if the gate throws or returns anything other than
     * [FeatureAccessResult.Allowed], the user is treated as not entitled.
     * CancellationException is rethrown so structured concurrency is preserved.
     */
    suspend fun isAllowed(): Boolean = try {
        gate() is FeatureAccessResult.Allowed
    } catch (e: CancellationException) {
        // Rethrown before the generic catch below, which would otherwise swallow cancellation as
        // "not allowed".
        throw e
    } catch (_: Exception) {
        // Any other failure counts as no access, so a broken gate never opens renaming.
        false
    }

    /** Delegates the persisted rename. */
    suspend fun save(updates: Map<String, String>): Result<Map<String, SpeakerName>> =
        saveNames(updates)
}
