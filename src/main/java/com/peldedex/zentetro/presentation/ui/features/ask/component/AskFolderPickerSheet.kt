package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.ask.FolderUi
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderRow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_scope_folders_cd
import zentetro.composeapp.generated.resources.done

/**
 * Picks the folders Ask searches. The choice starts from [selected] and is handed to [onApply]
 * once the sheet has closed; an empty set means all folders.
 */
@Composable
fun AskFolderPickerSheet(
    folders: List<FolderUi>,
    selected: Set<Long>,
    onApply: (Set<Long>) -> Unit,
    onDismiss: () -> Unit,
) {
    val sheetState = rememberFullSheetState()
    val scope = rememberCoroutineScope()
    val selection = remember { mutableStateOf(selected) }
    AppSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp)) {
            Text(
                stringResource(Res.string.ask_scope_folders_cd),
                Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                folders.forEach { folder ->
                    val checked = folder.id in selection.value
                    FolderRow(
                        name = folder.name,
                        noteCount = folder.noteCount,
                        selected = checked,
                        onClick = {
                            selection.value = if (checked) selection.value - folder.id else selection.value + folder.id
                        },
                        maskName = true,
                    )
                }
            }
            Button(
                onClick = { scope.launch(block = AskFolderPickerSheetAskFolderPickerSheetClosure1x1x2x1x1(sheetState, onApply, selection)) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            ) {
                Text(stringResource(Res.string.done))
            }
        }
    }
}
