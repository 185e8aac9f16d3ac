/*
 * Shows the bank inside a Voyager screen: it gets its view model from Koin, collects its UI state
 * and hands that state and the entry point to BankScreenContent. Once loading ends with an
 * unlimited subscription, it opens the premium confirmation and hides the bottom sheet.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator

/**
 * Without an argument the screen opens at the coins entry point.
 */
data class BankScreen(
    private val entryPoint: BankContract.EntryPoint = BankContract.EntryPoint.COINS,
) : Screen {

    @Composable
    override fun Content() {
        val screenModel: BankScreenViewModel = koinScreenModel()
        val state by screenModel.uiState.collectAsState()
        val bottomSheetNavigator = LocalBottomSheetNavigator.current
        val appNavigator = LocalAppNavigator.current

        // Go to the premium confirmation once loading is done and the user is subscribed to unlimited
        LaunchedEffect(state.isLoading, state.isSubToUnlimited) {
            // Either key changing restarts the effect, so both conditions are checked again; with
            // a null appNavigator only the sheet is hidden.
            if (!state.isLoading && state.isSubToUnlimited) {
                appNavigator?.push(PremiumConfirmationScreen())
                bottomSheetNavigator.hide()
            }
        }

        // Keyed on Unit, so this runs once when Content enters composition.
        LaunchedEffect(Unit, BankScreenContentClosure2x1(screenModel, bottomSheetNavigator))

        BankScreenContent(
            state = state,
            entryPoint = entryPoint,
            onEvent = BankScreenContentClosure3x1(screenModel),
            onClose = BankScreenContentClosure4x1(bottomSheetNavigator)
        )

        // Analytics tracking
        TrackScreenViewEvent(
            screenName = "BankScreen"
        )
    }
}
