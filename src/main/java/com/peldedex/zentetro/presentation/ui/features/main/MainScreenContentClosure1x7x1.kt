package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.TabNavigator

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.navigation.BottomTabs
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.folders.FolderScreen
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the desktop [AppCommand]s and dispatches each one to its handler.
 */
internal class MainScreenContentClosure1x7x1(
    private val commandBus: DesktopCommandBus,
    private val mainViewModel: MainViewModel,
    private val recordingViewModel: RecordViewModel,
    private val globalViewModel: GlobalViewModel,
    private val settingsRepo: SettingsRepository,
    private val navigator: Navigator,
    private val tabNavigator: TabNavigator,
    private val mainState: State<MainContract.State>,
    private val selectionMode: MutableState<Boolean>,
    private val systemDark: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels a handler still suspended when the next command arrives, so a slow
        // theme save can be dropped by a quick second command.
        commandBus.commands.collectLatest { cmd ->
            when (cmd) {
                AppCommand.NewNote -> mainViewModel.setEvent(
                    MainContract.Event.SelectWriteNote
                )

                AppCommand.NewRecording -> {
                    // Clear any target folder first so the recording is created at the root.
                    recordingViewModel.setEvent(RecordContract.Event.SetFileIntoFolder(null))
                    recordingViewModel.setEvent(RecordContract.Event.ShowRecordingSheet)
                }

                AppCommand.UploadAudio -> mainViewModel.setEvent(MainContract.Event.SelectUploadAudio)
                AppCommand.ToggleSidebar -> globalViewModel.setEvent(GlobalContract.Event.ToggleSidebar)
                AppCommand.ToggleDarkMode -> {
                    // Flip the saved app theme based on the currently loaded one.
                    val currentDark = (mainState.value.appTheme as? ResourceUiState.Success)?.data
                    // With no saved choice the window follows the system, so the toggle flips
                    // the system's theme; a theme not yet loaded or failed counts the same way.
                    val newDark = !(currentDark ?: systemDark.value)
                    // The theme is stored as an int: 1 for dark, 0 for light.
                    settingsRepo.saveAppTheme(if (newDark) 1 else 0)
                }
                AppCommand.ToggleSelectMode -> selectionMode.value = !selectionMode.value
                is AppCommand.SelectLabel -> {
                    // The sidebar command targets a folder: a non-null id opens
                    // that folder, a null id returns to the root.
                    if (mainState.value.homeFlags.foldersV2) {
                        val fid = cmd.labelId
                        if (fid == null) navigator.popUntilRoot() else navigator.push(FolderScreen(fid.toLong()))
                    }
                }
                // Screens pushed over the main screen are closed first; switching tabs does not
                // touch the navigator stack of the current tab.
                AppCommand.OpenSettings -> {
                    navigator.popUntilRoot()
                    tabNavigator.current = BottomTabs.SettingTab
                }
                // These commands are handled elsewhere; the empty branches keep the when
                // exhaustive.
                AppCommand.ShowMainWindow -> {
                }

                is AppCommand.ToggleMeetingWidget -> {
                }
            }
        }
    }
}
