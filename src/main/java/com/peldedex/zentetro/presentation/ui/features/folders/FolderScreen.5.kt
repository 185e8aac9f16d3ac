/*
 * Builds the folder screen's top-bar overflow menu and its search and ask row. The menu's open
 * flag is a MutableState owned by the caller: the icon button sets it to true and AppMenu's
 * dismiss sets it back to false. Each menu item and the search action logs a button click through
 * analytics, then sends an event to FolderViewModel, while the ask action pushes an AskScreen onto
 * the navigator. Each callback is wrapped in remember, so the same lambda is reused across
 * recompositions while its keys stay equal.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.platform.isIosUi
import com.peldedex.zentetro.presentation.ui.features.ask.AskScreen
import com.peldedex.zentetro.presentation.ui.features.home.component.SearchAskRow
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f1_folder_delete
import zentetro.composeapp.generated.resources.f1_folder_menu_cd
import zentetro.composeapp.generated.resources.f1_folder_rename
import org.jetbrains.compose.resources.stringResource

@Composable
private fun FolderMenuIcon(folderMenuCd: String) {
    // When isIosUi() is false, takeIf yields null and the elvis falls back to the vertical rounded
    // icon; on iOS-style UI the plain more icon is kept.
    val moreIcon = AppIcons.more.takeIf { isIosUi() } ?: AppIcons.moreVertRounded
    PlatformIcon(moreIcon, folderMenuCd)
}

@Composable
private fun FolderMenuButton(
    menuExpanded: MutableState<Boolean>,
    folderMenuCd: String,
) {
    // This only opens the menu; closing it happens through AppMenu's onDismiss in
    // FolderTopBarActions, which writes the same state object.
    IconButton(onClick = { menuExpanded.value = true }) {
        FolderMenuIcon(folderMenuCd = folderMenuCd)
    }
}

@Composable
internal fun RowScope.FolderTopBarActions(
    analytics: UnifiedAnalyticsHelper,
    viewModel: FolderViewModel,
    menuExpanded: MutableState<Boolean>,
) {
    // The same text serves as the menu's accessibility label and the icon's content description,
    // so both announce one name.
    val folderMenuCd = stringResource(Res.string.f1_folder_menu_cd)
    AppMenu(
        expanded = menuExpanded.value,
        onDismiss = { menuExpanded.value = false },
        sections = listOf(
            MenuSection(
                actions = listOf(
                    MenuAction(
                        id = "folder_screen_menu_rename",
                        title = stringResource(Res.string.f1_folder_rename),
                        sfSymbol = AppIcons.edit.sfSymbol,
                        onClick = remember(analytics, viewModel) {
                            {
                                // The logged name matches the menu action's id, which keeps click
                                // analytics and menu ids aligned.
                                analytics.logButtonClicked("folder_screen_menu_rename")
                                viewModel.setEvent(FolderContract.Event.StartRename)
                            }
                        },
                    ),
                    MenuAction(
                        id = "folder_screen_menu_delete",
                        title = stringResource(Res.string.f1_folder_delete),
                        sfSymbol = AppIcons.delete.sfSymbol,
                        destructive = true,
                        onClick = remember(analytics, viewModel) {
                            {
                                analytics.logButtonClicked("folder_screen_menu_delete")
                                // This only sends RequestDelete to the view model; what follows
                                // from it is decided there.
                                viewModel.setEvent(FolderContract.Event.RequestDelete)
                            }
                        },
                    ),
                ),
            ),
        ),
        accessibilityLabel = folderMenuCd,
    ) {
        // Passed as AppMenu's trailing content; tapping this button sets menuExpanded, which
        // AppMenu reads as its expanded value.
        FolderMenuButton(
            menuExpanded = menuExpanded,
            folderMenuCd = folderMenuCd,
        )
    }
}

@Composable
internal fun FolderSearchRow(
    analytics: UnifiedAnalyticsHelper,
    viewModel: FolderViewModel,
    navigator: Navigator,
    labelId: Long,
    state: State<FolderContract.State>,
    mainUiState: State<MainContract.State>,
) {
    // Opening search resets the query, then activates search.
    SearchAskRow(
        onSearch = remember(analytics, viewModel) {
            {
                analytics.logButtonClicked("folder_screen_search_open")
                viewModel.setEvent(FolderContract.Event.Search(""))
                viewModel.setEvent(FolderContract.Event.ActivateSearch)
            }
        },
        onAsk = mainUiState.value.homeFlags.askAnythingEnabled.takeIf { enabled -> enabled }?.let {
            // If askAnythingEnabled is false, takeIf gives null, so let is skipped, remember never
            // runs and onAsk is null. The key is the State holder rather than its value, and the
            // lambda reads state.value.folderName only when tapped, so the pushed screen gets the
            // folder name current at that moment.
            remember(analytics, navigator, labelId, state) {
                {
                    // Ask is scoped to this folder through labelId; it opens by tap, not by voice.
                    analytics.logAskEntryTapped("folder", voice = false)
                    navigator.push(
                        AskScreen(
                            folderId = labelId,
                            folderName = state.value.folderName,
                        )
                    )
                }
            }
        },
    )
}
