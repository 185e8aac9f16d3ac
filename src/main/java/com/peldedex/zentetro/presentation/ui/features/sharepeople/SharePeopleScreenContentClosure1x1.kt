/*
 * Turns share-screen effects into navigation and a confirmation message. It is a suspend function
 * object that takes a coroutine scope it never reads.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_people_sent
import zentetro.composeapp.generated.resources.share_people_sent_one
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getString

// Collects one-shot effects of the share screen: leaves the screen and shows a confirmation.
internal class SharePeopleScreenContentClosure1x1(
    private val viewModel: SharePeopleViewModel,
    private val navigator: Navigator?,
    private val copyConfirmation: CopyConfirmationController?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The collect call suspends until the effect flow ends or the calling coroutine is
        // cancelled.
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is SharePeopleContract.Effect.ShowSuccessAndPop -> {
                    // A count of one uses the singular string with the first email. Any other
                    // count uses the plural resource, where count both picks the form and fills
                    // the placeholder.
                    val message = if (effect.count == 1) {
                        getString(Res.string.share_people_sent_one, effect.firstEmail)
                    } else {
                        getPluralString(Res.plurals.share_people_sent, effect.count, effect.count)
                    }
                    // The message is built before popping. A null navigator or controller skips
                    // that step.
                    navigator?.pop()
                    copyConfirmation?.post(message)
                }
            }
        }
    }
}
