package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

/** Refetches remote config for every signed-in user id; ignores signed-out (empty). */
internal class MainViewModelRefetchRemoteConfigOnEverySignInClosure1x2(
    private val viewModel: MainViewModel,
) : FlowCollector<String> {
    /**
     * The empty string is the signed-out marker, so only a non-empty user id triggers a refetch,
     * once per emitted id.
     */
    override suspend fun emit(value: String) {
        if (value.isNotEmpty()) viewModel.getAppRemoteConfig()
    }
}
