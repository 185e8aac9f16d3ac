/*
 * Builds the desktop main screen by collecting state from Koin-injected view models and
 * repositories. It lays out a sidebar beside the current tab and overlays sheets and dialogs that
 * MainViewModel state switches on. State flows into Compose through collectAsState and is read
 * during composition. User actions go back either as setEvent calls or as AppCommand values sent
 * on the DesktopCommandBus. Most side effects start in LaunchedEffect blocks keyed on Unit, so
 * they run once while the screen stays composed. The folder sheet, recording sheet and dialogs are
 * composed outside the check that hides the sidebar, so they still appear under a pushed screen.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.share.ObserveSharedWithMeEntryUseCase
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.navigation.BottomTabs
import com.peldedex.zentetro.navigation.DesktopSidebar
import com.peldedex.zentetro.navigation.FilledIcon
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.presentation.model.ResourceUiState
import androidx.compose.material3.Icon
import com.peldedex.zentetro.presentation.ui.features.folders.FolderScreen
import com.peldedex.zentetro.presentation.ui.features.folders.FoldersContract
import com.peldedex.zentetro.presentation.ui.features.folders.FoldersSheet
import com.peldedex.zentetro.presentation.ui.features.folders.FoldersViewModel
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import com.peldedex.zentetro.presentation.ui.features.main.component.CallRecordingStory
import com.peldedex.zentetro.presentation.ui.features.paywall.DesktopPaywallDialog
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordingSheetHost
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkViewModel
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedWithMeScreen
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.app_update_available_text
import zentetro.composeapp.generated.resources.app_update_available_title
import zentetro.composeapp.generated.resources.app_update_download
import zentetro.composeapp.generated.resources.app_update_install
import zentetro.composeapp.generated.resources.app_update_later
import zentetro.composeapp.generated.resources.note_saved_offline
import zentetro.composeapp.generated.resources.privacy_capture_auto_delete
import zentetro.composeapp.generated.resources.privacy_capture_ok
import zentetro.composeapp.generated.resources.privacy_capture_text
import zentetro.composeapp.generated.resources.privacy_capture_title
import zentetro.composeapp.generated.resources.sort_by_duration_longest
import zentetro.composeapp.generated.resources.sort_by_duration_shortest
import zentetro.composeapp.generated.resources.sort_by_name_asc
import zentetro.composeapp.generated.resources.sort_by_name_desc
import zentetro.composeapp.generated.resources.sort_by_time_newest
import zentetro.composeapp.generated.resources.sort_by_time_oldest

/**
 * A navigation entry for one tab. It is selected when the LocalTabNavigator's current tab equals
 * bottomTab, and clicking it makes bottomTab current. The icon is drawn only when the tab's
 * options carry one.
 */
@Composable
private fun RowScope.TabNavigationItem(
    bottomTab: Tab,
    isEnabled: Boolean = true
) {
    val tabNavigator = LocalTabNavigator.current
    // This one comparison decides the selected flag, the painter (FilledIcon when selected, the
    // options icon otherwise) and the tint (primary, or onSurface at 0.3 alpha).
    val isSelected = tabNavigator.current == bottomTab
    BottomNavigationItem(
        selected = isSelected,
        onClick = {
            tabNavigator.current = bottomTab
        },
        icon = {
            bottomTab.options.icon?.let { icon ->
                Icon(
                    painter = if (isSelected) bottomTab.FilledIcon() else icon,
                    contentDescription = bottomTab.options.title,
                    tint = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.3f
                    )
                )
            }
        },
        enabled = isEnabled
    )
}

/**
 * The app's main screen on desktop: the sidebar beside the current tab (notes or settings), the
 * recording sheet, and the dialogs [MainViewModel] drives (paywall, app update, privacy capture).
 * [initialEntryPoint] is handed to the view model once, on the first composition. Under a pushed
 * screen it stays composed (ZenteTroApp) without its sidebar and tabs.
 */
class MainScreen(
    val initialEntryPoint: MainContract.EntryPoint = MainContract.EntryPoint.General,
) : Screen {
    @Composable
    override fun Content() {
        // Passing this instance lets the screen-scoped models at 140–141 bind to it, and gives the
        // identity check at 175 its target.
        MainScreenContent(this)
    }
}

/**
 * Wires every collaborator of the main screen, starts its long-running effects, and composes the
 * layout, sheets and dialogs. All of it is read from the latest collected state on each
 * recomposition.
 */
@Composable
private fun MainScreenContent(screen: MainScreen) {
    val navigator = LocalNavigator.currentOrThrow
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    val mainViewModel: MainViewModel = koinInject()
    val globalViewModel: GlobalViewModel = koinInject()
    val recordViewModel: RecordViewModel = koinInject()
    val homeViewModel: HomeViewModel = koinInject()
    // These two models come from Voyager's screen-model store, scoped to this screen. The view
    // models above are resolved straight from Koin with koinInject.
    val sharedLinkViewModel = screen.koinScreenModel<SharedNoteLinkViewModel>()
    val foldersViewModel = screen.koinScreenModel<FoldersViewModel>()
    val commandBus: DesktopCommandBus = koinInject()
    val settingsRepository: SettingsRepository = koinInject()
    val appDeeplinkHelper: AppDeeplinkHelper = koinInject()
    val analytics: UnifiedAnalyticsHelper = koinInject()
    val labelRepository: LabelRepository = koinInject()
    val sharedWithMeEntry: ObserveSharedWithMeEntryUseCase = koinInject()

    // Kept as a State rather than a delegated value so the effect closures can read the newest
    // value later. mainState at 161 is only this composition's snapshot.
    val mainUiState = mainViewModel.uiState.collectAsState()
    val globalState by globalViewModel.uiState.collectAsState()
    val recordState by recordViewModel.uiState.collectAsState()
    val homeState by homeViewModel.uiState.collectAsState()
    // The initial values cover the time before the first emission: labels start empty, while
    // folders and sharedWithMeCount start as null.
    val labels by labelRepository.labelsStream.collectAsState(emptyList())
    val folders by labelRepository.observeFolders().collectAsState(null)
    // remember creates the flow once, so recompositions don't start a new subscription each time.
    val sharedWithMeCount by remember { sharedWithMeEntry() }.collectAsState(null)
    // These flags live in remembered MutableState because the effect closures and dialog callbacks
    // write them. They reset when this composable leaves composition.
    val selectionMode = remember { mutableStateOf(false) }
    val allowDismissingPaywall = remember { mutableStateOf(false) }
    val showStoryScreen = remember { mutableStateOf(false) }
    val savedOfflineSnackbar = remember { SnackbarHostState() }
    // Resolved here because stringResource is composable and cannot be called inside the coroutine
    // launched at 226.
    val savedOfflineMessage = stringResource(Res.string.note_saved_offline)
    val mainState = mainUiState.value
    // rememberUpdatedState gives one stable State that tracks the current system theme. The
    // Unit-keyed effect at 174 reads it without needing to restart.
    val systemDark = rememberUpdatedState(isSystemInDarkTheme())

    // Effects keyed on Unit run once per entry into composition. Those at 165 and 170 are keyed on
    // a value and are cancelled and restarted whenever that value changes.
    LaunchedEffect(Unit, MainScreenContentClosure1x11x1(screen, mainViewModel, mainUiState))
    // The guide flag's current value is both the key and a constructor argument, so each restart
    // receives the value that triggered it.
    LaunchedEffect(globalViewModel.openCallRecordingGuide.value, MainScreenContentClosure1x5x1(globalViewModel.openCallRecordingGuide.value, globalViewModel, mainViewModel, showStoryScreen))
    LaunchedEffect(Unit, MainScreenContentClosure1x6x1(globalViewModel, isDesktop = true, useNavRail = true))
    LaunchedEffect(Unit, MainScreenContentClosure1x8x1(sharedLinkViewModel, navigator))
    LaunchedEffect(Unit, MainScreenContentClosure1x9x1(appDeeplinkHelper, recordViewModel, navigator, analytics, sharedLinkViewModel))
    LaunchedEffect(Unit, MainScreenContentClosure1x10x1(globalViewModel, mainViewModel, navigator, recordViewModel))
    LaunchedEffect(mainState.showHardPaywall, MainScreenContentClosure1x12x1(mainUiState, allowDismissingPaywall))
    LaunchedEffect(Unit, MainScreenContentClosure1x13x1(mainViewModel, navigator, uriHandler))

    // The tabs start on HomeTab. The command effect is launched inside the TabNavigator block so
    // that it can receive tabNavigator.
    TabNavigator(BottomTabs.HomeTab) { tabNavigator ->
        LaunchedEffect(Unit, MainScreenContentClosure1x7x1(commandBus, mainViewModel, recordViewModel, globalViewModel, settingsRepository, navigator, tabNavigator, mainUiState, selectionMode, systemDark))
        // MainScreen does not override equality, so this compares instances: only this exact
        // screen on top of the stack draws the sidebar and tab.
        if (navigator.lastItem == screen) Row(modifier = Modifier.fillMaxSize()) {
            // The note, record, import and select-mode buttons only send AppCommands on the bus
            // given to the effect at 174. Label selection both updates GlobalViewModel and sends
            // SelectLabel.
            DesktopSidebar(
                tabNavigator = tabNavigator,
                expanded = globalState.sidebarExpanded,
                onToggleExpanded = { globalViewModel.setEvent(GlobalContract.Event.ToggleSidebar) },
                onWriteNote = { commandBus.send(AppCommand.NewNote) },
                onRecord = { commandBus.send(AppCommand.NewRecording) },
                onImport = { commandBus.send(AppCommand.UploadAudio) },
                onToggleSelectMode = { commandBus.send(AppCommand.ToggleSelectMode) },
                onLabelSelected = { labelId ->
                    globalViewModel.setEvent(GlobalContract.Event.SetSelectedLabelId(labelId))
                    commandBus.send(AppCommand.SelectLabel(labelId))
                },
                recordingInProgress = recordState.recordingInProgress,
                recordingPaused = recordState.recordingPaused,
                recordingIdle = recordState.recordingIdle,
                elapsedTime = recordState.elapsedTime,
                labels = labels,
                selectedLabelId = globalState.selectedLabelId,
                isInSelectionMode = selectionMode.value,
                onShowSortBottomSheet = { homeViewModel.setEvent(HomeContract.Event.ShowSortBottomSheet) },
                sortOptionLabel = sortOptionLabel(homeState.sortOption),
                folders = if (mainState.homeFlags.foldersV2) folders else null,
                onNewFolder = { foldersViewModel.setEvent(FoldersContract.Event.ShowCreate()) },
                sharedWithMeCount = sharedWithMeCount,
                onOpenSharedWithMe = { navigator.push(SharedWithMeScreen()) },
                onShowFolders = { foldersViewModel.setEvent(FoldersContract.Event.Show) },
            )
            // weight(1f) gives the tab area whatever width the sidebar leaves. The snackbar is
            // anchored to the bottom centre of that area, not of the whole window.
            Box(modifier = Modifier.weight(1f).fillMaxSize()) {
                CurrentTab()
                SnackbarHost(savedOfflineSnackbar, modifier = Modifier.align(Alignment.BottomCenter))
            }
        }
    }

    // The all-notes count is the list size only when recordingList is a Success, so a Success with
    // 12 items gives 12. Loading, error or null data give 0. Opening all notes pops back to the
    // root screen.
    FoldersSheet(
        viewModel = foldersViewModel,
        allNotesCount = (homeState.recordingList as? ResourceUiState.Success)?.data?.size ?: 0,
        onOpenFolder = { navigator.push(FolderScreen(it)) },
        onOpenAllNotes = { navigator.popUntilRoot() },
        onOpenSharedWithMe = { navigator.push(SharedWithMeScreen()) },
    )

    // The paywall and upgrade callbacks both send ShowNormalPaywall, and onRecordingSaved does
    // nothing here. The saved-offline snackbar runs in the remembered scope, which is cancelled
    // when this composable leaves composition.
    RecordingSheetHost(
        recordViewModel = recordViewModel,
        guidedRecordingShown = mainState.guidedRecordingShown,
        hardPaywallShowing = mainState.showHardPaywall,
        onNavigateToTranscript = { audioId -> navigator.push(TranscriptScreen(audioId)) },
        onShowPaywall = { mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall) },
        onRecordingSaved = {},
        onUpgrade = { mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall) },
        onShowSavedOffline = { scope.launch(block = MainScreenContentClosure1x14x17x1x1(savedOfflineSnackbar, savedOfflineMessage)) },
    )

    // Closing only hides the story. Finishing it also sends CallRecordingGuideFinished to
    // MainViewModel.
    if (showStoryScreen.value) {
        CallRecordingStory(
            onClose = { showStoryScreen.value = false },
            onFinished = {
                showStoryScreen.value = false
                mainViewModel.setEvent(MainContract.Event.CallRecordingGuideFinished)
            },
        )
    }

    // One dialog serves both paywalls. The dismiss timeout comes from remote config only for the
    // hard paywall; the normal paywall always gets 0. For example, a hard paywall with a
    // configured 5 passes 5, while a normal one passes 0.
    if (mainState.showHardPaywall || mainState.showNormalPaywall) {
        DesktopPaywallDialog(
            hardPaywallDismissTimeoutSeconds = if (mainState.showHardPaywall) mainState.remoteConfigHardPaywallDismissTimeoutSeconds else 0,
            onDismiss = { mainViewModel.setEvent(MainContract.Event.HidePaywall) },
        )
    }

    // Copying the value to a local lets the null check smart-cast it, so its fields can be read
    // without a second lookup.
    val update = mainState.appUpdateInfo
    if (update != null && !mainState.appUpdateDismissed) {
        AppUpdateDialog(update.version, displayableReleaseNotes(update.releaseNotes, update.version), update.fileSizeBytes, mainState, mainViewModel::setEvent)
    }

    // The OK button and an outside dismiss send the same DismissPrivacyCaptureDialog event.
    if (mainState.showPrivacyCaptureDialog) {
        AlertDialog(
            onDismissRequest = { mainViewModel.setEvent(MainContract.Event.DismissPrivacyCaptureDialog) },
            confirmButton = {
                TextButton(onClick = { mainViewModel.setEvent(MainContract.Event.DismissPrivacyCaptureDialog) }) {
                    Text(stringResource(Res.string.privacy_capture_ok))
                }
            },
            title = { Text(stringResource(Res.string.privacy_capture_title)) },
            text = {
                Column {
                    Text(stringResource(Res.string.privacy_capture_text))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(Res.string.privacy_capture_auto_delete), modifier = Modifier.weight(1f))
                        // The switch holds no local state. It shows
                        // privacyCaptureAutoDeleteEnabled and sends the new value to the view
                        // model, so it only moves once the state comes back.
                        Switch(
                            checked = mainState.privacyCaptureAutoDeleteEnabled,
                            onCheckedChange = { mainViewModel.setEvent(MainContract.Event.ToggleAutoDeleteFromDialog(it)) },
                        )
                    }
                }
            },
        )
    }
}

/** The sidebar's name for the notes list's sort order, as the sort sheet words it. */
@Composable
private fun sortOptionLabel(option: SortOption): String = stringResource(
    when (option) {
        // Because the when is used as an argument, it must cover every SortOption, so adding an
        // option will not compile until it gets a label here.
        SortOption.TIME_DESC -> Res.string.sort_by_time_newest
        SortOption.TIME_ASC -> Res.string.sort_by_time_oldest
        SortOption.DURATION_DESC -> Res.string.sort_by_duration_longest
        SortOption.DURATION_ASC -> Res.string.sort_by_duration_shortest
        SortOption.NAME_DESC -> Res.string.sort_by_name_desc
        SortOption.NAME_ASC -> Res.string.sort_by_name_asc
    },
)

/** The update offer: download, then install; "later" dismisses it unless the update is mandatory. */
@Composable
private fun AppUpdateDialog(
    version: String,
    releaseNotes: String?,
    sizeBytes: Long?,
    state: MainContract.State,
    onEvent: (MainContract.Event) -> Unit,
) {
    // The buttons follow a download-then-install sequence driven entirely by state fields. The
    // dialog itself keeps nothing between recompositions.
    AlertDialog(
        onDismissRequest = { onEvent(MainContract.Event.DismissAppUpdate) },
        title = { Text(stringResource(Res.string.app_update_available_title, version)) },
        text = {
            Column {
                // When the size is unknown, "?" is shown; otherwise updateSizeInMb formats the
                // byte count.
                Text(stringResource(Res.string.app_update_available_text, sizeBytes?.let { updateSizeInMb(it) } ?: "?"))
                releaseNotes?.let { Text(it) }
                // The bar appears only while appUpdateDownloadProgress is non-null, and the lambda
                // form reads the latest fraction on each draw. For example, 0.4 fills 40 percent.
                state.appUpdateDownloadProgress?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
                // Error text stays alongside the progress bar and buttons rather than replacing
                // them.
                state.appUpdateError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            if (state.appUpdateDownloadComplete) {
                // After the download completes, Install stays disabled while appUpdateInstalling
                // is true, so a second install cannot be requested mid-install.
                TextButton(enabled = !state.appUpdateInstalling, onClick = { onEvent(MainContract.Event.InstallAppUpdate) }) {
                    Text(stringResource(Res.string.app_update_install))
                }
            } else {
                // A non-null progress means a download is under way, so Download is disabled. For
                // example, progress 0.4 greys it out and 0.4 shows on the bar.
                TextButton(enabled = state.appUpdateDownloadProgress == null, onClick = { onEvent(MainContract.Event.StartAppUpdateDownload) }) {
                    Text(stringResource(Res.string.app_update_download))
                }
            }
        },
        dismissButton = {
            if (state.appUpdateInfo?.isMandatory != true) {
                TextButton(onClick = { onEvent(MainContract.Event.DismissAppUpdate) }) {
                    Text(stringResource(Res.string.app_update_later))
                }
            }
        },
    )
}
