/*
 * Implements the suspend (CoroutineScope) -> Unit function type, so it can be launched as a
 * coroutine block; invoke stays suspended in collect until the effect flow ends or its coroutine
 * is cancelled.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.invite_teammate_sent
import zentetro.composeapp.generated.resources.invite_teammates_sent
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getString

/** Collects the screen's effects: on success pops the screen, then posts a confirmation message. */
internal class OrgInviteScreenContentClosure1x1(
    private val viewModel: OrgInviteViewModel,
    private val navigator: Navigator?,
    private val copyConfirmation: CopyConfirmationController?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collect { effect ->
            val message = when (effect) {
                is OrgInviteContract.Effect.ShowSuccessAndPop -> {
                    val count = effect.emails.size
                    // One address uses the single-address text with that address filled in; any
                    // other count, such as 3, uses the plural resource with 3 as both quantity and
                    // argument, and an empty list lands there too, so first() never runs on it.
                    if (count == 1) {
                        getString(Res.string.invite_teammate_sent, effect.emails.first())
                    } else {
                        getPluralString(
                            Res.plurals.invite_teammates_sent,
                            count,
                            count,
                        )
                    }
                }
            }
            // The message is resolved before popping; a null navigator or controller just skips
            // its step.
            navigator?.pop()
            copyConfirmation?.post(message)
        }
    }
}
