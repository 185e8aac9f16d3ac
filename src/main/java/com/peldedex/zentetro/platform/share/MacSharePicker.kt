package com.peldedex.zentetro.platform.share

import com.peldedex.zentetro.platform.macos.MacObjC
import io.github.aakira.napier.Napier
import java.awt.KeyboardFocusManager
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Window
import javax.swing.SwingUtilities

/**
 * Shows the macOS system share sheet (`NSSharingServicePicker`) for the share `text`,
 * anchored at the current cursor position in the active window.
 *
 * The picker itself is created and shown on the AppKit main thread. Returns `true` when
 * it was dispatched, `false` when not on macOS or when there is no window or cursor
 * position to anchor to.
 */
internal object MacSharePicker {

  /**
   * A missing os.name reads as empty, which counts as not macOS.
   */
  private val isMac = System.getProperty("os.name", "").contains("Mac", ignoreCase = true)

  /** `NSRectEdgeMinY`, passed as the picker's preferred edge. */
  private const val MIN_Y_EDGE = 1L

  /** True when the trimmed [text] is a single http(s) URL with no whitespace in it. */
  internal fun isLink(text: String): Boolean {
    val t = text.trim()
    return (t.startsWith("https://") || t.startsWith("http://")) && t.none { it.isWhitespace() }
  }

  fun show(text: String): Boolean {
    if (!isMac) return false
    // Compute the cursor position in window-relative AppKit coords (bottom-left
    // origin), clamped to the window bounds.
    val activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
      ?: Window.getWindows().firstOrNull { it.isShowing }
      ?: return false
    val mouseScreen = MouseInfo.getPointerInfo()?.location ?: return false
    val mouseInWindow = Point(mouseScreen).also { SwingUtilities.convertPointFromScreen(it, activeWindow) }
    // Clamping keeps the anchor inside the content view when the pointer lies outside the window,
    // e.g. x -40 becomes 0.
    val x = mouseInWindow.x.toDouble().coerceIn(0.0, activeWindow.width.toDouble())
    // AppKit's origin is bottom-left, so the Swing y is flipped against the window height: height
    // 600 with the cursor at y 150 gives 450.
    val y = (activeWindow.height - mouseInWindow.y).toDouble().coerceIn(0.0, activeWindow.height.toDouble())
    // Share an NSURL when we're handed a link; otherwise a plain string.
    val isUrl = isLink(text)
    // The picker is only dispatched here, so true means queued; failures inside the block are only
    // logged and never reach the caller.
    MacObjC.onMainThread {
      try {
        val app = MacObjC.send(MacObjC.cls("NSApplication"), "sharedApplication")
        // The AppKit window is looked up again on the main thread and may differ from the AWT
        // window used for the coordinates.
        val window = MacObjC.send(app, "keyWindow") ?: MacObjC.send(app, "mainWindow")
          ?: return@onMainThread
        val view = MacObjC.send(window, "contentView") ?: return@onMainThread

        val item = if (isUrl)
          // A string that passes isLink but cannot be parsed as a URL falls back to sharing the
          // untrimmed text.
          MacObjC.send(MacObjC.cls("NSURL"), "URLWithString:", MacObjC.nsString(text.trim()))
            ?: MacObjC.nsString(text)
        else
          MacObjC.nsString(text)
        val items = MacObjC.send(MacObjC.cls("NSArray"), "arrayWithObject:", item)
        val picker = MacObjC.send(
          MacObjC.send(MacObjC.cls("NSSharingServicePicker"), "alloc"),
          "initWithItems:", items,
        )
        // A 2x2pt rect centred on the cursor position.
        val anchor = MacObjC.NSRect(x - 1.0, y - 1.0, 2.0, 2.0)
        MacObjC.send(picker, "showRelativeToRect:ofView:preferredEdge:", anchor, view, MIN_Y_EDGE)
      } catch (e: Throwable) {
        Napier.w("MacSharePicker: could not show the share menu", e)
      }
    }
    return true
  }
}
