/*
 * Turns shared-note links into navigation effects. Each OnLink event stores the share id as
 * pending in the deeplink helper and bumps a tap counter. The init collector combines the pending
 * id, the session flow and that counter, and emits Open when signed in or SignIn when signed out.
 * The pending id stays until OnOpened clears it, so a sign-in that happens later still leads to
 * Open.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import com.peldedex.zentetro.domain.model.share.sharedWithMeNoteId
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class SharedNoteLinkViewModel(
    private val deeplinkHelper: AppDeeplinkHelper,
    private val sessions: suspend () -> Flow<LinkSession>,
    private val enabled: suspend () -> Boolean,
) : BaseViewModel<SharedNoteLinkContract.Event, SharedNoteLinkContract.State, SharedNoteLinkContract.Effect>() {

    /**
     * Bumped by every new tap, including re-taps of a shareId we've already
     * prompted for, so a repeated tap while signed out prompts sign-in again.
     */
    private val taps = MutableStateFlow(0)
    /**
     * The (shareId, tap) pair that last got a SignIn effect, kept so that repeated emissions do
     * not prompt twice.
     */
    private var promptedFor: Pair<String, Int>? = null

    init {
        screenModelScope.launch {
            // Wrapping the call in flow defers sessions() until collection starts, and combine
            // produces nothing until every source has emitted.
            combine(deeplinkHelper.pendingSharedNote, flow { emitAll(sessions()) }, taps) { shareId, session, tap ->
                Triple(shareId, session, tap)
            }.collect { (shareId, session, tap) ->
                if (shareId == null) return@collect

                // Feature disabled: drop the pending link instead of leaving
                // it waiting.
                if (!enabled()) {
                    deeplinkHelper.setPendingSharedNote(null)
                    return@collect
                }

                when (session) {
                    LinkSession.SIGNED_IN -> {
                        setEffect { SharedNoteLinkContract.Effect.Open(sharedWithMeNoteId(shareId), shareId) }
                    }
                    LinkSession.SIGNED_OUT -> {
                        // This is true when no prompt has happened yet or either value differs. A
                        // first tap prompts for ("a", 1), a later session emission with ("a", 1)
                        // is skipped, and a re-tap giving ("a", 2) prompts again.
                        if (promptedFor?.let { it.first != shareId || it.second != tap } != false) {
                            promptedFor = shareId to tap
                            setEffect { SharedNoteLinkContract.Effect.SignIn }
                        }
                    }
                    // The pending id is kept, so the next known session decides.
                    LinkSession.UNKNOWN -> Unit
                }
            }
        }
    }

    override fun createInitialState() = SharedNoteLinkContract.State

    override fun handleEvent(event: SharedNoteLinkContract.Event) {
        when (event) {
            is SharedNoteLinkContract.Event.OnLink -> {
                deeplinkHelper.setPendingSharedNote(event.shareId)
                // The counter changes even for the same shareId, so combine emits again and the
                // prompt check sees a new pair.
                taps.update { it + 1 }
            }
            SharedNoteLinkContract.Event.OnOpened -> {
                deeplinkHelper.setPendingSharedNote(null)
            }
        }
    }
}
