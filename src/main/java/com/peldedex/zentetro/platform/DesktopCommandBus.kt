package com.peldedex.zentetro.platform

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Carries [AppCommand]s from the desktop shell (menus, tray, the instance watcher) to every screen
 * collecting [commands]. [send] never suspends, so menu and tray callbacks can call it directly.
 *
 * [AppCommand.ShowMainWindow] additionally raises [showMainWindow] until the window consumes it
 * and pings [bringMainWindowToFront].
 */
class DesktopCommandBus {
    private val _commands = MutableSharedFlow<AppCommand>(extraBufferCapacity = 64)
    private val _showMainWindow = MutableStateFlow(false)
    private val _bringMainWindowToFront = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Every command sent, to each collector; a command sent with no collector is dropped. */
    val commands: SharedFlow<AppCommand> = _commands.asSharedFlow()

    /** True from a [AppCommand.ShowMainWindow] until [consumeShowMainWindow]. */
    val showMainWindow: StateFlow<Boolean> = _showMainWindow.asStateFlow()

    /** Emits once per [AppCommand.ShowMainWindow], for the open window to raise itself. */
    val bringMainWindowToFront: Flow<Unit> = _bringMainWindowToFront.asSharedFlow()

    fun send(command: AppCommand) {
        if (command == AppCommand.ShowMainWindow) {
            _showMainWindow.value = true
            _bringMainWindowToFront.tryEmit(Unit)
        }
        _commands.tryEmit(command)
    }

    fun consumeShowMainWindow() {
        _showMainWindow.value = false
    }
}
