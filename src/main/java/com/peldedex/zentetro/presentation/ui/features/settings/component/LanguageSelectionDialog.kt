/*
 * Shows a sheet that lists every language from Language.entries so the user can pick one. Tapping
 * a row passes that language's code to onLanguageSelected, and the header button and the sheet's
 * dismiss request both call onDismiss. The dialog keeps no selection of its own. The caller
 * supplies the current code and decides what to do with a choice, because selecting a row does not
 * call onDismiss.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.Language
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.SheetHeader
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.settings_language_dialog_message
import zentetro.composeapp.generated.resources.settings_language_dialog_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun LanguageSelectionDialog(
    selectedLanguageCode: String,
    onLanguageSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The list state is remembered outside the sheet content, so the scroll position survives
    // recompositions, such as when the caller passes a new selectedLanguageCode.
    val listState = rememberLazyListState()

    // The default sheet state opens fully expanded, so the list is never shown half-hidden at a partial height.
    AppSheet(
        onDismissRequest = onDismiss,
        blockReason = "language_selection_sheet",
    ) {
        SheetHeader(
            title = stringResource(Res.string.settings_language_dialog_title),
            trailing = {
                TextButton(
                    onClick = onDismiss
                ) {
                    Text("")
                }
            }
        )
        // weight(1f) gives this box the height left below the header, so a long list scrolls
        // inside it rather than growing the sheet.
        Box(modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 16.dp).weight(1f)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(Res.string.settings_language_dialog_message),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // Language list
                Box(modifier = Modifier.fillMaxWidth().clipToBounds()) {
                    // fillMaxSize works here because the weighted parent bounds the height, which
                    // LazyColumn needs in order to scroll.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState
                    ) {
                        // Rows appear in the order of Language.entries, and each row's callback
                        // captures that row's own language code for onLanguageSelected.
                        items(Language.entries.toList()) { language ->
                            LanguageItem(
                                language = language,
                                isSelected = language.code == selectedLanguageCode,
                                onSelect = { onLanguageSelected(language.code) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one language as a full-width row showing its displayName, and a tap anywhere on the row
 * triggers onSelect.
 */
@Composable
internal fun LanguageItem(
    language: Language,
    isSelected: Boolean,
    onSelect: () -> Unit
) {
    // The container colour is fixed to the theme surface, so every row uses the same background.
    ListItem(
        headlineContent = { Text(language.displayName) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect),
        colors = ListItemDefaults.colors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    )
}
