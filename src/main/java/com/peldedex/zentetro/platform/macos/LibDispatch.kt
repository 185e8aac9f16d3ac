package com.peldedex.zentetro.platform.macos

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * libdispatch, bound with JNA through `libSystem`.
 */
internal interface LibDispatch : Library {
    /**
     * `dispatch_async_f` takes the queue as the `dispatch_queue_t` object
     * pointer itself (the `_dispatch_main_q` global is that object, not an
     * indirection).
     */
    fun dispatch_async_f(queue: Pointer, context: Pointer?, work: DispatchFunction)

    /**
     * Loaded when the companion is first touched; a missing libSystem fails there, not at call
     * time.
     */
    companion object {
        // The same library name as the main-queue lookup, so queue and function come from one
        // image.
        val INSTANCE: LibDispatch = Native.load("System", LibDispatch::class.java)
    }
}
