package com.peldedex.zentetro.platform.macos

import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import io.github.aakira.napier.Napier
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs a block of AppKit work on the process **main thread** via libdispatch's
 * main queue.
 *
 * Used for the one-shot [com.peldedex.zentetro.platform.macos.NSWindowCollectionBehavior]
 * configuration.
 */
internal object AppKitMainThread {
    /**
     * Resolved on first use, so merely loading this object never touches libSystem; the address is
     * passed as the queue pointer.
     */
    private val mainQueue: Pointer by lazy {
        // `_dispatch_main_q` is the queue object itself.
        NativeLibrary.getInstance("System").getGlobalVariableAddress("_dispatch_main_q")
    }

    /** Strong refs to in-flight callbacks so the GC can't free the trampoline
     *  before libdispatch invokes it. Removed after it runs. */
    private val pending: MutableSet<DispatchFunction> = ConcurrentHashMap.newKeySet()

    /** Enqueue [block] on the main thread; returns immediately. */
    fun runAsync(block: () -> Unit) {
        // A fresh callback object per call, so each enqueued block has its own entry in pending.
        val work = object : DispatchFunction {
            override fun invoke(context: Pointer?) {
                try {
                    block()
                } catch (t: Throwable) {
                    Napier.w(tag = "AppKitMainThread", message = "AppKit main-thread block failed: ${t.message}", throwable = t)
                } finally {
                    // Runs even when block throws, so a failed block never leaves its callback
                    // pinned in pending.
                    pending.remove(this)
                }
            }
        }
        // Added before enqueueing so the callback is already referenced when the main queue picks
        // it up.
        pending.add(work)
        LibDispatch.INSTANCE.dispatch_async_f(mainQueue, null, work)
    }
}
