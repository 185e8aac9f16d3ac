package com.peldedex.zentetro.platform.macos

import io.github.aakira.napier.Napier
import java.awt.Component
import java.awt.Window
import java.lang.reflect.Field
import java.util.Locale

/**
 * macOS-only glue that applies a single `NSWindowCollectionBehavior` mask to
 * the AWT window that hosts our Compose UI.
 *
 * The two flags we set:
 *  - `canJoinAllSpaces` - window is visible in every Space.
 *  - `fullScreenAuxiliary` - allowed to display alongside another app's
 *    fullscreen window instead of triggering a Space change.
 */
object NSWindowCollectionBehavior {

    private const val TAG = "NSWindowCollectionBehavior"

    /**
     * Combined with FULL_SCREEN_AUXILIARY the mask is 1 or 256 = 257, logged as 0x101.
     */
    private const val CAN_JOIN_ALL_SPACES: Long = 1L
    private const val FULL_SCREEN_AUXILIARY: Long = 256L

    /**
     * Mutates the backing `NSWindow` so it can participate in every macOS
     * Space and on fullscreen Spaces as an auxiliary overlay.
     *
     * The apply is enqueued on the AppKit main thread through
     * [AppKitMainThread.runAsync]. No-op on non-macOS.
     */
    fun applyAllSpacesFullscreenAux(awtWindow: Window) {
        // The os.name check keeps non-macOS hosts from ever loading libobjc or libSystem.
        if (!isMacOs()) return
        try {
            // The catch covers only failure to enqueue, such as the library not loading; errors
            // inside the block are logged by runAsync.
            AppKitMainThread.runAsync { applyOnMainThread(awtWindow) }
        } catch (t: Throwable) {
            Napier.w(tag = TAG, message = "could not dispatch to the AppKit main thread: ${t.message}", throwable = t)
        }
    }

    private fun applyOnMainThread(awtWindow: Window) {
        // The window may be disposed between enqueueing and running; a window that is not
        // displayable is skipped.
        if (!awtWindow.isDisplayable) return
        val ptr = resolveNsWindowPtr(awtWindow)
        // 0L is the sentinel from resolveNsWindowPtr for "no pointer found".
        if (ptr == 0L) {
            Napier.w(tag = TAG, message = "could not resolve NSWindow pointer; widget will not float over fullscreen apps")
            return
        }
        try {
            // `[nsWindow setCollectionBehavior:mask]` with both flags combined.
            val selPtr = ObjC.INSTANCE.sel_registerName("setCollectionBehavior:")
            // Uses the ObjC binding, where receiver, selector and mask are all passed as raw
            // longs.
            ObjC.INSTANCE.objc_msgSend(
                ptr,
                selPtr,
                (CAN_JOIN_ALL_SPACES or FULL_SCREEN_AUXILIARY),
            )
            Napier.i(
                tag = TAG,
                message = "applied collectionBehavior=0x${(CAN_JOIN_ALL_SPACES or FULL_SCREEN_AUXILIARY).toString(16)} " +
                    "to NSWindow 0x${ptr.toString(16)} on thread '${Thread.currentThread().name}'",
            )
        } catch (t: Throwable) {
            Napier.w(tag = TAG, message = "objc_msgSend(setCollectionBehavior:) failed: ${t.message}", throwable = t)
        }
    }

    /**
     * Pulls the native `NSWindow *` pointer out of an AWT window. Two
     * candidate paths are tried in order:
     *
     *   1. Reflect for any no-arg method named `getWindowHandle` or `getWindowPtr`.
     *   2. `sun.awt.AWTAccessor.getComponentAccessor().getPeer(component)`
     *      gives the peer, whose class hierarchy holds a `platformWindow`
     *      field; its `getNSWindowPtr()` returns the pointer.
     *
     * Returns 0L when neither path yields a pointer.
     */
    private fun resolveNsWindowPtr(awtWindow: Window): Long {
        // Path 1: a handle accessor method, if the window class exposes one.
        try {
            val cls = awtWindow.javaClass
            // Only public methods, including inherited ones, are searched; the first match by name
            // wins.
            val handleM = cls.methods.firstOrNull {
                (it.name == "getWindowHandle" || it.name == "getWindowPtr") && it.parameterCount == 0
            }
            if (handleM != null) {
                val v: Any? = handleM.invoke(awtWindow)
                // Other return types and zero fall through to the peer lookup.
                if (v is Long && v != 0L) return v
            }
        } catch (_: Throwable) {
            // ignore, fall through
        }

        // Path 2: the AWT peer's platform window.
        try {
            val accessorClass = Class.forName("sun.awt.AWTAccessor")
            val componentAccessor = accessorClass.getMethod("getComponentAccessor").invoke(null)
            // getPeer is looked up on the accessor's runtime class, because the accessor itself is
            // returned as Any.
            val getPeer = componentAccessor.javaClass.getMethod("getPeer", Component::class.java)
            val peer = getPeer.invoke(componentAccessor, awtWindow)
            if (peer != null) {
                // Walk the peer's class hierarchy for a `platformWindow` field;
                // it may be non-public, so it is made accessible before reading.
                var field: Field? = null
                var current: Class<*>? = peer.javaClass
                // Stops at the first class that declares the field, so the nearest declaration in
                // the hierarchy wins.
                while (current != null && field == null) {
                    field = try {
                        current.getDeclaredField("platformWindow")
                    } catch (_: Throwable) {
                        null
                    }
                    if (field == null) current = current.superclass
                }
                if (field != null) {
                    // This can throw when module access is denied; the outer catch then makes the
                    // method return 0L.
                    field.isAccessible = true
                    val platformWindow = field.get(peer)
                    if (platformWindow != null) {
                        val getNSWindowPtr = platformWindow.javaClass.getMethod("getNSWindowPtr")
                        // A non-Long result turns into null through as? and is treated as not
                        // found.
                        val ptr = getNSWindowPtr.invoke(platformWindow) as? Long
                        if (ptr != null && ptr != 0L) return ptr
                    }
                }
            }
        } catch (_: Throwable) {
            // ignore, fall through
        }

        return 0L
    }

    private fun isMacOs(): Boolean = System.getProperty("os.name", "").lowercase(Locale.ROOT).contains("mac")
}
