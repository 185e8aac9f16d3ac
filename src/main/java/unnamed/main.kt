/*
 * Starts the desktop app: it reads launch flags, builds the Koin graph, allows only one running
 * process through a file lock, and then composes the tray, the meeting widget and the main window.
 * A second launch finds the lock taken, writes a show command into a file in the app data
 * directory and exits. startInstanceCmdWatcher turns that file into a ShowMainWindow command on
 * DesktopCommandBus. Window position, size and zoom are read from a JSON file when the UI is first
 * composed and written back on close. Many menu and tray items post AppCommand values to the
 * shared bus, while zoom changes only a local density multiplier.
 */
package unnamed

import androidx.compose.foundation.LocalContextMenuRepresentation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyShortcut
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.MenuBar
import androidx.compose.ui.window.Tray
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.peldedex.zentetro.ZenteTroApp
import com.peldedex.zentetro.di.KoinInit
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.platform.SentryInitializer
import com.peldedex.zentetro.platform.detection.MicrophoneActivityDetector
import com.peldedex.zentetro.platform.launch.DesktopLaunchAtLoginManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.ui.component.platform.MacContextMenuRepresentation
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetContract
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetViewModel
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetWindow
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.menu_actual_size
import zentetro.composeapp.generated.resources.menu_close_window
import zentetro.composeapp.generated.resources.menu_file
import zentetro.composeapp.generated.resources.menu_new_recording
import zentetro.composeapp.generated.resources.menu_settings
import zentetro.composeapp.generated.resources.menu_toggle_dark_mode
import zentetro.composeapp.generated.resources.menu_toggle_sidebar
import zentetro.composeapp.generated.resources.menu_upload_audio
import zentetro.composeapp.generated.resources.menu_view
import zentetro.composeapp.generated.resources.menu_zoom_in
import zentetro.composeapp.generated.resources.menu_zoom_out
import zentetro.composeapp.generated.resources.menu_bar_end_recording
import zentetro.composeapp.generated.resources.notes_taking
import zentetro.composeapp.generated.resources.quit_while_recording_discard
import zentetro.composeapp.generated.resources.quit_while_recording_stop
import zentetro.composeapp.generated.resources.quit_while_recording_text
import zentetro.composeapp.generated.resources.quit_while_recording_title
import zentetro.composeapp.generated.resources.tray_new_recording
import zentetro.composeapp.generated.resources.tray_open_app
import zentetro.composeapp.generated.resources.tray_quit_app
import zentetro.composeapp.generated.resources.tray_tooltip
import zentetro.composeapp.generated.resources.write_note
import org.jetbrains.compose.resources.stringResource
import org.koin.core.Koin
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.time.LocalDateTime
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

// Global Koin instance, set during startup.
lateinit var koin: Koin

// Instance lock state
private var instanceLockChannel: FileChannel? = null
/**
 * Set by tryAcquireInstanceLock on success. Together with instanceLockChannel it keeps the lock
 * referenced for the life of the process, because closing the channel would release it.
 */
private var instanceLock: FileLock? = null

/** Persistent window state location: ~/ZenteTro/window-state.json */
private val windowStateFile = File(
    System.getProperty("user.home"), "ZenteTro/window-state.json",
)

/**
 * Decoding ignores keys the data class lacks, so a state file with extra fields still loads.
 * Pretty printing keeps the saved file readable by hand.
 */
private val json = Json {
    ignoreUnknownKeys = true
    prettyPrint = true
}

/** `~/ZenteTro/` — app data directory (created on first access). */
private val instanceDir = File(System.getProperty("user.home"), "ZenteTro").also { it.mkdirs() }
/**
 * Opened and locked by tryAcquireInstanceLock. Only the lock matters; nothing in this file reads
 * the lock file's contents.
 */
private val instanceLockFile = File(instanceDir, "instance.lock")
/**
 * Acts as a one-shot mailbox between processes: a duplicate launch writes it, and the watcher
 * reads and then deletes it.
 */
private val instanceCmdFile = File(instanceDir, "instance.cmd")

/**
 * Falls back to a default WindowStateData when the file is missing and also when reading or
 * decoding throws. A corrupt file therefore cannot stop startup, and the next save overwrites it.
 */
private fun loadWindowState(): WindowStateData {
    return try {
        if (windowStateFile.exists()) {
            json.decodeFromString(WindowStateData.serializer(), windowStateFile.readText())
        } else WindowStateData()
    } catch (e: Exception) {
        WindowStateData()
    }
}

/**
 * Overwrites the whole file with the given state. Any exception is swallowed, so a failed write
 * cannot block closing the app.
 */
private fun saveWindowState(data: WindowStateData) {
    try {
        windowStateFile.parentFile?.mkdirs()
        windowStateFile.writeText(json.encodeToString(WindowStateData.serializer(), data))
    } catch (e: Exception) {
        // Best-effort persistence.
    }
}

/** Writes startup failures to ~/ZenteTro/startup-crash.log. */
private fun writeStartupCrashLog(e: Throwable) {
    // Overwrites any earlier log, so only the most recent failure is kept. The timestamp is local
    // time without a zone.
    try {
        val logFile = File(System.getProperty("user.home"), "ZenteTro/startup-crash.log")
        logFile.parentFile?.mkdirs()
        val timestamp = LocalDateTime.now()
        logFile.writeText(
            "$timestamp\nStartup failed: ${e.message}\n\n${e.stackTraceToString()}",
        )
        System.err.println("ZenteTro: startup crash log written to ${logFile.absolutePath}")
    } catch (_: Exception) {
        // Best-effort.
    }
}

// The close-while-recording dialog's texts: stop and keep the recording, or discard it.
@Composable
private fun dialogConfirmLabel(): String = stringResource(Res.string.quit_while_recording_stop)

@Composable
private fun dialogDismissLabel(): String = stringResource(Res.string.quit_while_recording_discard)

@Composable
private fun dialogTitle() = Text(stringResource(Res.string.quit_while_recording_title))

@Composable
private fun dialogText() = Text(stringResource(Res.string.quit_while_recording_text))

/**
 * A missing os.name counts as non-mac. Lowercasing with Locale.ROOT keeps the result independent
 * of the default locale's casing rules.
 */
private fun isMacOs(): Boolean =
    System.getProperty("os.name", "").lowercase(Locale.ROOT).contains("mac")

/**
 * Removes the legacy sales-watcher launch agent plist, if present.
 *
 * Best-effort: failures are only logged.
 */
private fun retireLegacySalesWatcherAgent() {
    // Catches Throwable rather than only Exception, so even an error here cannot escape the
    // early-return path in main.
    try {
        val legacy = File(
            System.getProperty("user.home"),
            "Library/LaunchAgents/com.peldedex.zentetro.sales.plist",
        )
        if (legacy.exists()) {
            // File.delete reports failure by returning false rather than by throwing, which is why
            // the result is checked explicitly.
            if (!legacy.delete()) {
                System.err.println("ZenteTro: could not delete legacy launch agent at ${legacy.absolutePath}")
            }
        }
    } catch (t: Throwable) {
        System.err.println("ZenteTro: legacy launch agent cleanup failed: ${t.message}")
    }
}

/**
 * Acquire a cross-process instance lock via `FileLock.tryLock()`. Returns the
 * channel on success (hold reference to keep lock), or `null` if another
 * instance is already running.
 */
private fun tryAcquireInstanceLock(): FileChannel? {
    // Any failure, including an OverlappingFileLockException when this JVM already holds the lock,
    // returns null like a held lock. main then signals the running instance and exits.
    return try {
        val raf = RandomAccessFile(instanceLockFile, "rw")
        val ch = raf.channel
        // tryLock returns null at once when another process holds the lock, instead of blocking.
        val lock = ch.tryLock()
        if (lock == null) {
            // On the losing path the channel is closed to release the file handle, since this
            // process is about to exit.
            ch.close()
            null
        } else {
            instanceLock = lock
            // On success the channel is returned still open, because closing it would drop the
            // lock.
            ch
        }
    } catch (t: Throwable) {
        System.err.println("ZenteTro: instance lock acquisition failed: ${t.message}")
        null
    }
}

/**
 * Signal the existing instance to show its main window by writing a command
 * to `~/ZenteTro/instance.cmd`.
 */
private fun signalExistingInstanceToShowMainWindow() {
    // Write errors are swallowed. main exits right after in either case, so a failed write only
    // means the running window is not brought forward.
    runCatching { instanceCmdFile.writeText("SHOW_MAIN") }
}

/**
 * Watch [instanceCmdFile] for `SHOW_MAIN` writes from secondary launches and
 * dispatch [AppCommand.ShowMainWindow] on the [DesktopCommandBus].
 */
internal fun startInstanceCmdWatcher(commandBus: DesktopCommandBus) {
    // SupervisorJob makes this scope independent of any caller. Dispatchers.IO gives the blocking
    // take() a thread it may hold indefinitely.
    val scope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.IO,
    )
    scope.launch {
        try {
            val watcher = instanceDir.toPath().fileSystem.newWatchService()
            // The whole directory is registered because WatchService watches directories, not
            // single files. Events for other files there, such as the lock or the window state,
            // are filtered out below.
            instanceDir.toPath().register(
                watcher,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY,
            )
            while (true) {
                // take() blocks until at least one event is queued for the directory.
                val key = watcher.take()
                for (event in key.pollEvents()) {
                    val ctx = event.context()
                    // Event contexts are paths relative to the watched directory, so comparing the
                    // file name alone is enough.
                    if (ctx is Path && ctx.fileName.toString() == "instance.cmd") {
                        runCatching {
                            // One write can raise a create event and one or more modify events.
                            // The first handled event deletes the file, so later events for the
                            // same write find nothing and do nothing.
                            if (instanceCmdFile.exists()) {
                                val raw = instanceCmdFile.readText().trim()
                                // Only the exact text SHOW_MAIN, after trimming, triggers the
                                // command. Any other content is still deleted, so stale text does
                                // not linger.
                                if (raw == "SHOW_MAIN") {
                                    commandBus.send(AppCommand.ShowMainWindow)
                                }
                                // Consume the command.
                                instanceCmdFile.delete()
                            }
                        }
                    }
                }
                // reset must be called before the key delivers further events. It returns false
                // once the directory can no longer be watched, and that ends the loop.
                val valid = key.reset()
                if (!valid) break
            }
        } catch (t: Throwable) {
            // A failure in setup or in the loop ends only this watcher coroutine, and it is logged
            // to stderr.
            System.err.println("ZenteTro: instance.cmd watcher error: ${t.message}")
        }
    }
}

fun main(args: Array<String>) {
    // Flags are matched as whole arguments anywhere in args. For example, ["--background"] sets
    // backgroundLaunch to true.
    val backgroundLaunch = args.contains("--background")
    val salesWatcher = args.contains("--sales-watcher")
    // This mode only removes the old launch agent and returns before any monitoring, DI, locking
    // or UI setup.
    if (salesWatcher) {
        retireLegacySalesWatcherAgent()
        return
    }

    // These AWT properties must be set before any AWT or Compose window code runs, which is why
    // they come ahead of application.
    System.setProperty("apple.awt.application.name", "ParrotNotes")
    System.setProperty("apple.awt.enableTemplateImages", "true")
    if (backgroundLaunch) {
        // Set only for background launches. On macOS this property runs the process as an agent
        // with no Dock icon.
        System.setProperty("apple.awt.UIElement", "true")
    }

    // Initialize Sentry as early as possible so even DI/startup failures are captured.
    try {
        // Exceptions are ignored so that monitoring setup cannot stop the app from starting.
        SentryInitializer.init()
    } catch (_: Exception) {
    }
    // Build Koin graph.
    try {
        val initializer = KoinInit()
        koin = initializer.init()
    } catch (e: Exception) {
        // Record the failure, then rethrow.
        writeStartupCrashLog(e)
        try {
            SentryInitializer.captureException(e)
        } catch (_: Exception) {
        }
        // Rethrowing ends main with the original exception once the log and report are written,
        // since the code below depends on koin.
        throw e
    }

    koin.loadModules(emptyList())

    // Close Sentry on JVM shutdown.
    Runtime.getRuntime().addShutdownHook(Thread { SentryInitializer.close() })

    // Launch-at-login first-run bootstrap: enable launch-at-login once and
    // persist it. Only runs when the packaged app is installed.
    runCatching {
        // The installed bundle's presence is taken as the sign of a packaged install. Other runs
        // skip the bootstrap and only log a line.
        val packagedAppExists = File("/Applications/ParrotNotes.app").exists()
        if (packagedAppExists) {
            val settingsRepoBootstrap = koin.get<SettingsRepository>()
            val launchMgrBootstrap = koin.get<DesktopLaunchAtLoginManager>()
            // runBlocking holds the main thread until the settings are read and written, so the
            // outcome is settled before the UI starts.
            runBlocking {
                // first() takes only the current stored value instead of collecting updates.
                val firstRunDone = settingsRepoBootstrap.getLaunchAtLoginFirstRunDone().first()
                if (!firstRunDone) {
                    // The login item is enabled before either flag is saved. If setEnabled throws,
                    // the first-run flag stays false and the next launch tries again.
                    launchMgrBootstrap.setEnabled(true)
                    settingsRepoBootstrap.saveLaunchAtLogin(true)
                    settingsRepoBootstrap.saveLaunchAtLoginFirstRunDone(true)
                }
            }
        } else {
            System.err.println("ZenteTro: launch-at-login first-run bootstrap skipped (dev mode)")
        }
    }.onFailure { t ->
        System.err.println("ZenteTro: launch-at-login first-run bootstrap failed: ${t.message}")
    }

    // Instance lock: prevents multiple processes running simultaneously.
    val lockChannel = tryAcquireInstanceLock()
    // A null channel covers both a lock held by another process and any failure to lock.
    if (lockChannel == null) {
        // Another instance is already running — signal it to show the main window.
        signalExistingInstanceToShowMainWindow()
        exitProcess(0) // quit this duplicate process
    }
    // Stored at top level so the channel, and with it the lock, stays open until the process
    // exits.
    instanceLockChannel = lockChannel

    application {
        // ── Dialog state ────────────────────────────────────────────────
        var showCloseConfirmDialog by remember { mutableStateOf(false) }
        // Coroutines in this scope are cancelled when the application composition ends. The close
        // dialog's actions run in it.
        val scope = rememberCoroutineScope()

        // ── Window state persistence ────────────────────────────────────
        val savedState = remember { loadWindowState() }
        // Zoom is held in state, so changing it recomposes the density override below. Its current
        // value is also saved with the window geometry.
        val zoomLevel = remember { mutableFloatStateOf(savedState.zoomLevel) }

        // A negative saved coordinate means there is no usable position. For example, x = 40 and y
        // = -1 centres the window instead of placing it at 40 dp.
        val initialPosition = if (savedState.x >= 0 && savedState.y >= 0) {
            WindowPosition(savedState.x.dp, savedState.y.dp)
        } else {
            WindowPosition.Aligned(Alignment.Center)
        }
        // The saved width and height are used as they are, in dp, with no check against the
        // current screen size.
        val windowState = rememberWindowState(
            position = initialPosition,
            size = DpSize(savedState.width.dp, savedState.height.dp),
        )

        // Wrapping the koin lookups in remember resolves each dependency once for this composition
        // instead of on every recomposition.
        val commandBus = remember { koin.get<DesktopCommandBus>() }

        val settingsRepo = remember { koin.get<SettingsRepository>() }
        val launchMgr = remember { koin.get<DesktopLaunchAtLoginManager>() }
        // collectAsState shows the initial value until the repository emits. Before settings load,
        // the tray and detection are therefore on and launch-at-login is off.
        val showMenuBarIconPref = settingsRepo.getShowMenuBarIcon().collectAsState(initial = true)
        val meetingDetectionPref =
            settingsRepo.getMeetingDetectionEnabled().collectAsState(initial = true)
        val launchAtLoginPref =
            settingsRepo.getLaunchAtLogin().collectAsState(initial = false)

        // Apply the launch-at-login setting.
        LaunchedEffect(launchAtLoginPref.value, MainMainClosure5x1x1(launchMgr, launchAtLoginPref))

        // ── Main window visibility ──────────────────────────────────────
        // Hidden at start when launched with --background.
        val showMainWindow = remember { mutableStateOf(!backgroundLaunch) }

        // Keyed on Unit, this effect starts once and is cancelled only when the application
        // composition ends.
        LaunchedEffect(Unit, MainMainClosure5x2x1(commandBus))

        // This effect also starts once. It receives the same state object that gates the main
        // window below.
        LaunchedEffect(Unit, MainMainClosure5x3x1(commandBus, showMainWindow))

        // Meeting detection and the meeting widget.
        val widgetVm = remember { koin.get<MeetingWidgetViewModel>() }
        val detector = remember { koin.get<MicrophoneActivityDetector>() }

        // Keyed on the preference value, this effect is cancelled and restarted each time meeting
        // detection is toggled.
        LaunchedEffect(meetingDetectionPref.value, MainMainClosure5x4x1(detector, meetingDetectionPref))

        LaunchedEffect(Unit, MainMainClosure5x5x1(detector, widgetVm))

        // The meeting widget window is composed outside the showMainWindow check, so it can appear
        // while the main window is hidden.
        MeetingWidgetWindow(widgetVm)

        // ── System tray ────────────────────────────────────────────────
        // isCapturing switches the tray items while recording.
        val recorder = remember { koin.get<AudioRecordingManager>() }
        // Collected here so the tray menu rebuilds whenever capture starts or stops.
        val isCapturing = recorder.isCapturing.collectAsState()
        // The tray appears only on macOS and only while the menu bar icon preference is true.
        // Turning the preference off removes the tray at the next recomposition.
        if (showMenuBarIconPref.value && isMacOs()) {
            Tray(
                icon = painterResource("MenuBarIcon.png"),
                tooltip = stringResource(Res.string.tray_tooltip),
            ) {
                // While recording, show state indicator + stop action at the top.
                if (isCapturing.value) {
                    // The empty click handler makes this entry act as a status label.
                    Item(
                        text = stringResource(Res.string.notes_taking),
                        onClick = { },
                    )
                    Item(
                        text = stringResource(Res.string.menu_bar_end_recording),
                        onClick = {
                            // Meeting-detected recording routes to MeetingWidgetViewModel;
                            // regular recording routes to RecordViewModel.
                            val widgetPhase =
                                widgetVm.uiState.value.phase
                            val isMeetingRecording =
                                widgetPhase == MeetingWidgetContract.Phase.Recording ||
                                    widgetPhase == MeetingWidgetContract.Phase.Paused
                            if (isMeetingRecording) {
                                widgetVm.setEvent(MeetingWidgetContract.Event.StopClicked)
                            } else {
                                // RecordViewModel is looked up at click time rather than
                                // remembered with the other dependencies.
                                koin.get<RecordViewModel>()
                                    .setEvent(RecordContract.Event.SaveRecording)
                            }
                        },
                    )
                    Separator()
                }

                // Open App
                Item(
                    text = stringResource(Res.string.tray_open_app),
                    onClick = {
                        commandBus.send(AppCommand.ShowMainWindow)
                    },
                )
                // New Recording
                if (!isCapturing.value) {
                    // This item is hidden while capturing, so the tray offers no second recording.
                    // ShowMainWindow is sent before NewRecording, so the window command goes on
                    // the bus first.
                    Item(
                        text = stringResource(Res.string.tray_new_recording),
                        onClick = {
                            commandBus.send(AppCommand.ShowMainWindow)
                            commandBus.send(AppCommand.NewRecording)
                        },
                    )
                }

                // Quit
                Separator()
                Item(
                    text = stringResource(Res.string.tray_quit_app),
                    onClick = {
                        exitApplication()
                    },
                )
            }
        }

        // Main window: conditionally rendered via showMainWindow flag.
        if (showMainWindow.value) Window(
            onCloseRequest = {
                saveWindowState(
                    WindowStateData(
                        x = windowState.position.x.value.toInt(),
                        y = windowState.position.y.value.toInt(),
                        width = windowState.size.width.value.toInt(),
                        height = windowState.size.height.value.toInt(),
                        zoomLevel = zoomLevel.floatValue,
                    ),
                )
                val mgr = koin.get<AudioRecordingManager>()
                if (mgr.isRecording || mgr.isPausedFlow.value) {
                    // Closing is deferred to the dialog while recording or paused, so a capture
                    // in progress is not ended silently.
                    showCloseConfirmDialog = true
                } else {
                    // The geometry was already saved above. Values are truncated to whole dp, so a
                    // width of 1023.6 is stored as 1023.
                    exitApplication()
                }
            },
            state = windowState,
            title = "ZenteTro",
        ) {
            // this is the window's scope, passed to the effect along with the bus. Keyed on Unit,
            // the effect runs once each time the window enters composition, so hiding and showing
            // the window restarts it.
            LaunchedEffect(Unit, MainMainClosure5x8x1x1(commandBus, this))

            // Transparent title bar on macOS.
            if (System.getProperty("os.name").contains("Mac", ignoreCase = true)) {
                // These rootPane client properties let the content extend under a transparent bar
                // with no title, while keeping native full-screen support.
                window.rootPane.putClientProperty("apple.awt.transparentTitleBar", true)
                window.rootPane.putClientProperty("apple.awt.fullWindowContent", true)
                window.rootPane.putClientProperty("apple.awt.windowTitleVisible", false)
                window.rootPane.putClientProperty("apple.awt.fullscreenable", true)

                // ── Double-click titlebar to maximize/restore ────────
                // Global AWTEventListener catches double-clicks in the
                // transparent titlebar zone at the top of the window.
                DisposableEffect(window) {
                    // Clicks within 28 units below the window's top edge count as title bar. The
                    // unit is AWT screen coordinates, not dp.
                    val titleBarHeight = 28 // height of the title bar zone, in pixels
                    val listener = AWTEventListener { event ->
                        if (event !is MouseEvent) return@AWTEventListener
                        // Only completed clicks with a clickCount of exactly 2 qualify, so a
                        // triple click toggles once, not twice.
                        if (event.id != MouseEvent.MOUSE_CLICKED) return@AWTEventListener
                        if (event.clickCount != 2) return@AWTEventListener

                        val screenPt = event.locationOnScreen
                        val bounds = window.bounds
                        // Example: with the window top at y = 100, a double click at screen y =
                        // 120 gives windowY = 20, which is inside the zone. A click at y = 140
                        // gives 40 and is ignored.
                        val windowY = screenPt.y - bounds.y
                        val windowInTitleBar = screenPt.x in bounds.x..(bounds.x + bounds.width) &&
                            windowY <= titleBarHeight
                        if (windowInTitleBar) {
                            // Any placement other than Maximized, Fullscreen included, switches to
                            // Maximized.
                            windowState.placement = if (windowState.placement == WindowPlacement.Maximized) {
                                WindowPlacement.Floating
                            } else {
                                WindowPlacement.Maximized
                            }
                        }
                    }
                    // The listener is registered on the toolkit, so it receives mouse events from
                    // every window of this process, not just this one. The mask limits it to mouse
                    // events.
                    Toolkit.getDefaultToolkit().addAWTEventListener(
                        listener,
                        java.awt.AWTEvent.MOUSE_EVENT_MASK,
                    )
                    // A DisposableEffect block must end with its dispose result. The result built
                    // here from listener runs when window changes or the effect leaves
                    // composition.
                    MainMainLambdaInlinedOnDisposeClosure1x27x1x0x1(listener)
                }
            }
            // Minimum window size.
            window.minimumSize = Dimension(800, 500)
            // Shortcuts use meta, which is the Command key on macOS. The menu belongs to this
            // window, so it exists only while the main window is shown.
            MenuBar {
                Menu(stringResource(Res.string.menu_file)) {
                    Item(
                        text = stringResource(Res.string.write_note),
                        shortcut = KeyShortcut(Key.N, meta = true),
                        onClick = { commandBus.send(AppCommand.NewNote) },
                    )
                    Item(
                        text = stringResource(Res.string.menu_new_recording),
                        shortcut = KeyShortcut(Key.R, meta = true),
                        onClick = { commandBus.send(AppCommand.NewRecording) },
                    )
                    Item(
                        text = stringResource(Res.string.menu_upload_audio),
                        shortcut = KeyShortcut(Key.U, meta = true),
                        onClick = { commandBus.send(AppCommand.UploadAudio) },
                    )
                    Item(
                        text = stringResource(Res.string.menu_settings),
                        shortcut = KeyShortcut(Key.Comma, meta = true),
                        onClick = { commandBus.send(AppCommand.OpenSettings) },
                    )
                    Separator()
                    // Like the window's close button, this item defers to the confirm dialog while
                    // recording or paused. Geometry is saved only on the branch that exits.
                    Item(
                        text = stringResource(Res.string.menu_close_window),
                        shortcut = KeyShortcut(Key.W, meta = true),
                        onClick = {
                            val mgr = koin.get<AudioRecordingManager>()
                            if (mgr.isRecording || mgr.isPausedFlow.value) {
                                showCloseConfirmDialog = true
                            } else {
                                saveWindowState(
                                    WindowStateData(
                                        x = windowState.position.x.value.toInt(),
                                        y = windowState.position.y.value.toInt(),
                                        width = windowState.size.width.value.toInt(),
                                        height = windowState.size.height.value.toInt(),
                                        zoomLevel = zoomLevel.floatValue,
                                    ),
                                )
                                exitApplication()
                            }
                        },
                    )
                }
                Menu(stringResource(Res.string.menu_view)) {
                    Item(
                        text = stringResource(Res.string.menu_toggle_sidebar),
                        shortcut = KeyShortcut(Key.S, meta = true, shift = true),
                        onClick = { commandBus.send(AppCommand.ToggleSidebar) },
                    )
                    Item(
                        text = stringResource(Res.string.menu_toggle_dark_mode),
                        shortcut = KeyShortcut(Key.D, meta = true, shift = true),
                        onClick = { commandBus.send(AppCommand.ToggleDarkMode) },
                    )
                    Separator()
                    // Each step adds 0.1 and is capped at 2.0, so 1.95 becomes 2.0 rather than
                    // 2.05. Repeated float steps can drift slightly from exact tenths.
                    Item(
                        text = stringResource(Res.string.menu_zoom_in),
                        shortcut = KeyShortcut(Key.Plus, meta = true),
                        onClick = {
                            zoomLevel.floatValue = (zoomLevel.floatValue + 0.1f).coerceAtMost(2.0f)
                        },
                    )
                    // Each step is floored at 0.5, so from 0.55 one step gives 0.5, not 0.45.
                    Item(
                        text = stringResource(Res.string.menu_zoom_out),
                        shortcut = KeyShortcut(Key.Minus, meta = true),
                        onClick = {
                            zoomLevel.floatValue = (zoomLevel.floatValue - 0.1f).coerceAtLeast(0.5f)
                        },
                    )
                    // Resetting to 1.0 leaves the platform density unchanged.
                    Item(
                        text = stringResource(Res.string.menu_actual_size),
                        shortcut = KeyShortcut(Key.Zero, meta = true),
                        onClick = {
                            zoomLevel.floatValue = 1.0f
                        },
                    )
                }
            }

            // Outer zoom: override LocalDensity so the entire window
            // content scales (all Dp/Sp values are relative to density).
            val currentDensity = LocalDensity.current
            // On other platforms the inherited representation is passed through, so providing it
            // again changes nothing.
            val menuRep = if (isMacOs()) {
                MacContextMenuRepresentation
            } else {
                LocalContextMenuRepresentation.current
            }
            // Only density is multiplied: sp sizes already go through density, so text and layout
            // scale together; at zoom 1.5 and density 2.0 content renders at density 3.0.
            CompositionLocalProvider(
                LocalDensity provides Density(
                    density = currentDensity.density * zoomLevel.floatValue,
                    fontScale = currentDensity.fontScale,
                ),
                LocalContextMenuRepresentation provides menuRep,
            ) {
                ZenteTroApp()
            }

            // ── Dialogs ─────────────────────────────────────────────────────
            if (showCloseConfirmDialog) {
                // The dialog lives inside the window content, so it can show only while the main
                // window is composed. Dismissing it just hides it and leaves the recording
                // untouched.
                AlertDialog(
                    onDismissRequest = { showCloseConfirmDialog = false },
                    confirmButton = {
                        TextButton(onClick = {
                            showCloseConfirmDialog = false
                            scope.launch(block = MainMainClosure5x8x5x1x1x1(this@application))
                        }) { Text(dialogConfirmLabel()) }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            showCloseConfirmDialog = false
                            scope.launch(block = MainMainClosure5x8x6x1x1x1(this@application))
                        }) { Text(dialogDismissLabel()) }
                    },
                    title = { dialogTitle() },
                    text = { dialogText() },
                )
            }
        }
    }
}
