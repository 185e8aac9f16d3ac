/*
 * Collects the view model's effect stream and turns each effect into a navigator push or a
 * snackbar. It is a suspending block over a CoroutineScope, and it stays suspended for as long as
 * the stream is being collected.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.material3.SnackbarHostState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

/** 一次性 Effect：跳转编辑/详情、操作 Snackbar。 */
class SalesAccountListScreenContentClosure1x1(
        private val vm: SalesAccountListViewModel,
        private val navigator: Navigator?,
        private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        vm.uiEffect.collect { effect ->
            when (effect) {
                // If the navigator is null, both navigation effects are dropped without any other
                // action.
                SalesAccountListContract.Effect.NavigateToCreate -> {
                    navigator?.push(SalesAccountEditScreen())
                }
                is SalesAccountListContract.Effect.NavigateToDetail -> {
                    navigator?.push(SalesAccountDetailScreen(effect.accountId))
                }
                is SalesAccountListContract.Effect.ShowSnack -> {
                    // showSnackbar suspends until the snackbar is dismissed, so any later effects
                    // wait in the collector until then.
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }
}
