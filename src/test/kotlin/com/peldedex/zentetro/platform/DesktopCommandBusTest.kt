package com.peldedex.zentetro.platform

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import unnamed.MainMainClosure5x3x1
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DesktopCommandBusTest {

    @Test
    fun menuCommandsReachEveryScreenCollectingInOrder() = runTest(UnconfinedTestDispatcher()) {
        val bus = DesktopCommandBus()
        // MainScreen and HomeScreen both collect the bus while shown.
        val main = async { bus.commands.take(3).toList() }
        val home = async { bus.commands.take(3).toList() }

        bus.send(AppCommand.NewNote)
        bus.send(AppCommand.SelectLabel(9))
        bus.send(AppCommand.ToggleDarkMode)

        val expected = listOf(AppCommand.NewNote, AppCommand.SelectLabel(9), AppCommand.ToggleDarkMode)
        assertEquals(expected, main.await())
        assertEquals(expected, home.await())
    }

    @Test
    fun showMainWindowOpensTheWindowOnceAndIsConsumed() = runTest(UnconfinedTestDispatcher()) {
        val bus = DesktopCommandBus()
        val windowVisible = mutableStateOf(false)
        // Launched before any send, so it is already watching when ShowMainWindow arrives.
        val watcher = launch { MainMainClosure5x3x1(bus, windowVisible).invoke(this) }

        // The tray's "New recording" shows the window, then asks for the recording.
        val received = async { bus.commands.take(2).toList() }
        bus.send(AppCommand.ShowMainWindow)
        bus.send(AppCommand.NewRecording)

        assertTrue(windowVisible.value)
        // The flag is reset after the window shows, which lets the same request open the window
        // again below.
        assertFalse(bus.showMainWindow.value, "the request is consumed once the window shows")
        assertEquals(listOf(AppCommand.ShowMainWindow, AppCommand.NewRecording), received.await())

        // A later request is seen again after the user hid the window.
        windowVisible.value = false
        bus.send(AppCommand.ShowMainWindow)
        assertTrue(windowVisible.value)
        // The watcher never ends on its own, and runTest waits for its children.
        watcher.cancel()
    }
}
