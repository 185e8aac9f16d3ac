package com.peldedex.zentetro.platform.macos

import com.sun.jna.Callback
import com.sun.jna.Pointer

/**
 * A plain C-function-pointer block for libdispatch. `dispatch_function_t` is
 * `void (*)(void *)`; the context pointer is not used.
 */
internal interface DispatchFunction : Callback {
    /**
     * Called once by libdispatch on the main thread; context is always null here.
     */
    fun invoke(context: Pointer?)
}
