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
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Replaces the upgrade prompt with the limit snackbar in one state update, so both flags
        // never show together.
        viewModel.setState {
            it.copy(
                showSharedFileSubscriptionDialog = false,
                showLimitSnackbar = true,
                limitBannerTitle = getStringOutsideComposable(Res.string.upgrade_limit_title),
                limitBannerBody = getStringOutsideComposable(Res.string.upgrade_limit_body, getStringOutsideComposable(Res.string.feature_share_to_app_imports)),
                limitBannerCounterType = UsageCounterType.SHARE_TO_APP_IMPORTS.key
            )
        }
    }
}
