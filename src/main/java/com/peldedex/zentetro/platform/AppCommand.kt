package com.peldedex.zentetro.platform

/**
 * A command from the desktop shell (menu bar, tray, shortcuts, a second launch) to the screens,
 * carried by [DesktopCommandBus].
 */
sealed interface AppCommand {
    /** File > Write note. */
    data object NewNote : AppCommand

    /** File > New recording, or the tray's New recording. */
    data object NewRecording : AppCommand

    /** File > Upload audio. */
    data object UploadAudio : AppCommand

    /** File > Settings: switches to the Settings tab. */
    data object OpenSettings : AppCommand

    /** View > Toggle sidebar. */
    data object ToggleSidebar : AppCommand

    /** View > Toggle dark mode. */
    data object ToggleDarkMode : AppCommand

    /** Enters or leaves the notes list's selection mode. */
    data object ToggleSelectMode : AppCommand

    /** Brings the main window up (tray, second launch). */
    data object ShowMainWindow : AppCommand

    /** Opens the folder or label [labelId]; null goes back to all notes. */
    data class SelectLabel(val labelId: Int?) : AppCommand

    /** Shows or hides the meeting widget. */
    data object ToggleMeetingWidget : AppCommand
}
