package com.peldedex.zentetro.platform.macos

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * Minimal JNA surface to issue an Objective-C `objc_msgSend` call that takes
 * a single long argument, with receiver and selector passed as raw pointers.
 */
internal interface ObjC : Library {
    /**
     * Selectors are returned as raw addresses so they can be passed straight to objc_msgSend
     * below.
     */
    fun sel_registerName(name: String): Long
    /**
     * There is no return value; only the side effect of the one-long-argument message is wanted.
     */
    fun objc_msgSend(receiver: Long, selector: Long, arg: Long)

    companion object {
        val INSTANCE: ObjC = Native.load("objc", ObjC::class.java)
    }
}
