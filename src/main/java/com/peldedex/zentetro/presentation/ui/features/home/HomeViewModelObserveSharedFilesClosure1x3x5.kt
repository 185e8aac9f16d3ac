/*
 * Ends shared-file processing and opens the subscription dialog for the share-to-app imports
 * counter, setting the dialog's title, message and limit key on the home view model.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.feature_share_to_app_imports
import zentetro.composeapp.generated.resources.upgrade_limit_body
import zentetro.composeapp.generated.resources.upgrade_limit_title

internal class HomeViewModelObserveSharedFilesClosure1x3x5(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; all work goes through the view model's setState.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Clears the processing flag and opens the limit dialog in one state update.
        viewModel.setState {
            // The message nests the feature's name string inside the limit body text, and the
            // limit field takes the counter's key rather than a number.
            it.copy(
                isProcessingSharedFile = false,
                showSharedFileSubscriptionDialog = true,
                sharedFileSubscriptionDialogTitle = getStringOutsideComposable(Res.string.upgrade_limit_title),
                sharedFileSubscriptionDialogMessage = getStringOutsideComposable(Res.string.upgrade_limit_body, getStringOutsideComposable(Res.string.feature_share_to_app_imports)),
                sharedFileSubscriptionDialogLimit = UsageCounterType.SHARE_TO_APP_IMPORTS.key
            )
        }
    }
}
