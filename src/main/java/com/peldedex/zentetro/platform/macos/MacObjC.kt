package com.peldedex.zentetro.platform.macos

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Minimal JNA bridge to the Objective-C runtime, plus a way to run work on the
 * libdispatch main queue.
 */
internal object MacObjC {

    /**
     * Lazy so off macOS nothing loads libobjc unless a method here is called.
     */
    private val lib: Lib by lazy { Native.load("objc", Lib::class.java) }

    // libdispatch from `libSystem`; `dispatch_async_f` runs a function on the main queue.
    private val dispatch: Dispatch by lazy { Native.load("System", Dispatch::class.java) }
    private val mainQueue: Pointer by lazy { NativeLibrary.getInstance("System").getGlobalVariableAddress("_dispatch_main_q") }
    /**
     * Keeps each Work reachable until it runs; synchronized because adds and removes happen on
     * different threads.
     */
    private val pending: MutableSet<Work> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Selectors are cached per name, so each name is registered with the runtime once.
     */
    private val selectors = ConcurrentHashMap<String, Pointer>()

    /**
     * An unknown class throws instead of returning null, so callers never message a null class.
     */
    fun cls(name: String): Pointer = lib.objc_getClass(name) ?: throw IllegalArgumentException("no ObjC class $name")

    /**
     * requireNotNull turns a null selector into an exception, and nothing is cached for that name.
     */
    fun sel(name: String): Pointer = selectors.getOrPut(name) { requireNotNull(lib.sel_registerName(name)) }

    /**
     * Every send overload maps to one objc_msgSend binding; the Kotlin argument types pick the
     * native call shape.
     */
    fun send(receiver: Pointer?, selector: String): Pointer? = lib.objc_msgSend(receiver, sel(selector))

    fun send(receiver: Pointer?, selector: String, arg: Pointer?): Pointer? = lib.objc_msgSend(receiver, sel(selector), arg)

    fun send(receiver: Pointer?, selector: String, arg: Long): Pointer? = lib.objc_msgSend(receiver, sel(selector), arg)

    fun send(receiver: Pointer?, selector: String, arg: Pointer?, arg2: Pointer?): Pointer? = lib.objc_msgSend(receiver, sel(selector), arg, arg2)

    /** `[receiver selector]` with the returned value read as a raw long. */
    fun sendLong(receiver: Pointer?, selector: String): Long = Pointer.nativeValue(send(receiver, selector))

    /** `[receiver selector:rect view:view edge:edge]` -- an NSRect + view + edge argument shape. */
    fun send(receiver: Pointer?, selector: String, rect: NSRect, view: Pointer?, edge: Long): Pointer? =
        lib.objc_msgSend(receiver, sel(selector), rect, view, edge)

    /**
     * Only the low byte of the return is read as the ObjC BOOL; e.g. 0x1 is true and 0x100 is
     * false.
     */
    fun respondsTo(receiver: Pointer?, selector: String): Boolean = (Pointer.nativeValue(send(receiver, "respondsToSelector:", sel(selector))) and 0xFFL) != 0L

    /** Creates an `NSString` from [value] via `stringWithUTF8String:`. */
    fun nsString(value: String): Pointer? {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // One extra byte for the terminating NUL that stringWithUTF8String: needs; "abc" gives 4
        // bytes.
        val mem: Memory = Memory(bytes.size + 1L)
        mem.write(0, bytes, 0, bytes.size)
        mem.setByte(bytes.size.toLong(), 0)
        // mem must stay reachable until this call returns, which holds because it is a local still
        // in scope.
        return send(cls("NSString"), "stringWithUTF8String:", mem)
    }

    /** Enqueue [block] on the main queue; the callback is kept referenced until it has run. */
    fun onMainThread(block: () -> Unit) {
        // lateinit lets the lambda remove its own Work from pending once it has run.
        lateinit var work: Work
        work = Work {
            try {
                block()
            } finally {
                // No catch here, so an exception from block propagates into the native callback
                // after cleanup.
                pending.remove(work)
            }
        }
        pending.add(work)
        dispatch.dispatch_async_f(mainQueue, null, work)
    }

    fun interface Work : Callback {
        fun invoke(context: Pointer?)
    }

    private interface Lib : Library {
        fun objc_getClass(name: String): Pointer?

        fun sel_registerName(name: String): Pointer?

        fun objc_msgSend(receiver: Pointer?, selector: Pointer?): Pointer?

        fun objc_msgSend(receiver: Pointer?, selector: Pointer?, arg: Pointer?): Pointer?

        fun objc_msgSend(receiver: Pointer?, selector: Pointer?, arg: Long): Pointer?

        fun objc_msgSend(receiver: Pointer?, selector: Pointer?, arg: Pointer?, arg2: Pointer?): Pointer?

        fun objc_msgSend(receiver: Pointer?, selector: Pointer?, rect: NSRect, view: Pointer?, edge: Long): Pointer?
    }

    /** `NSRect { CGPoint origin; CGSize size }` passed/returned by value. */
    @Structure.FieldOrder("x", "y", "width", "height")
    internal class NSRect(
        @JvmField var x: Double = 0.0,
        @JvmField var y: Double = 0.0,
        @JvmField var width: Double = 0.0,
        @JvmField var height: Double = 0.0,
    ) : Structure(),
        Structure.ByValue

    /**
     * Same dispatch_async_f as LibDispatch, but typed with Work so either callback type can be
     * queued.
     */
    private interface Dispatch : Library {
        fun dispatch_async_f(queue: Pointer, context: Pointer?, work: Work)
    }
}
