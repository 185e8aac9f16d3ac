package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import org.koin.core.parameter.parametersOf

data class FolderScreen(val labelId: Long) : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two screens with the same labelId still
     * keep separate state.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // labelId is passed to the FolderViewModel as a Koin parameter.
        val viewModel = koinScreenModel<FolderViewModel>(parameters = { parametersOf(labelId) })

        FolderContent(
            labelId = labelId,
            viewModel = viewModel
        )
    }
}
