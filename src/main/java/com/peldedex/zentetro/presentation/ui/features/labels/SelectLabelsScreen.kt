package com.peldedex.zentetro.presentation.ui.features.labels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back
import zentetro.composeapp.generated.resources.labels
import zentetro.composeapp.generated.resources.search_labels

/**
 * Files the note [recordingId] into folders (labels) when the folders v2 flag is off: every
 * label with a checkbox, filtered by a search field; a tick assigns or removes at once.
 */
data class SelectLabelsScreen(val recordingId: Int) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        // The note id reaches the view model as a Koin parameter, so the view model works on this
        // screen's note.
        val viewModel = koinScreenModel<SelectLabelsViewModel> { parametersOf(recordingId) }
        val state: State<SelectLabelsContract.State> = viewModel.uiState.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on the snackbar flag, so the effect restarts each time the flag changes and not on
        // every recomposition.
        LaunchedEffect(
            state.value.showLabelAssignedSnackbar,
            SelectLabelsScreenContentClosure1x1(snackbarHostState, state),
        )

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(Res.string.labels)) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            PlatformIcon(AppIcons.Back, contentDescription = stringResource(Res.string.back))
                        }
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
            ) {
                // Each keystroke goes to the view model, and the field shows searchQuery read back
                // from state, so the text comes from the view model.
                OutlinedTextField(
                    value = state.value.searchQuery,
                    onValueChange = { viewModel.setEvent(SelectLabelsContract.Event.UpdateSearchQuery(it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { Text(stringResource(Res.string.search_labels)) },
                    singleLine = true,
                )
                // Read once, so count, key and content all index the same list. A fresh state read
                // between them could see a shorter list and go out of range.
                val items = state.value.filteredLabels
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by label id, so when the filter changes, each row's state
                    // stays with its label and not with its position.
                    items(
                        count = items.size,
                        key = ItemKeyFunction({ it.id }, items),
                        contentType = SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x3(
                            SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x1,
                            items,
                        ),
                        itemContent = SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x4(
                            items,
                            viewModel,
                            state,
                        ),
                    )
                }
            }
        }

        TrackScreenViewEvent(screenName = "SelectLabelsScreen")
    }
}
