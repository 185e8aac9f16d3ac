package com.peldedex.zentetro.platform.detection

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.ptr.IntByReference

/**
 * The two CoreAudio property calls [MicrophoneActivityDetector] polls, bound with JNA. Object IDs
 * are `AudioObjectID` (UInt32) and the results are `OSStatus` (0 = success).
 */
internal interface CoreAudioLib : Library {
    fun AudioObjectGetPropertyDataSize(
        inObjectID: Int,
        inAddress: AudioObjectPropertyAddress.ByReference,
        inQualifierDataSize: Int,
        inQualifierData: Pointer?,
        outDataSize: IntByReference,
    ): Int

    fun AudioObjectGetPropertyData(
        inObjectID: Int,
        inAddress: AudioObjectPropertyAddress.ByReference,
        inQualifierDataSize: Int,
        inQualifierData: Pointer?,
        ioDataSize: IntByReference,
        outData: Pointer,
    ): Int

    /** Loaded when first touched, which the detector only does on macOS. */
    companion object {
        val INSTANCE: CoreAudioLib = Native.load("CoreAudio", CoreAudioLib::class.java)
    }
}

/** `AudioObjectPropertyAddress`: selector, scope and element, each a four-char code (UInt32). */
@Structure.FieldOrder("mSelector", "mScope", "mElement")
internal open class AudioObjectPropertyAddress : Structure() {
    @JvmField var mSelector: Int = 0
    @JvmField var mScope: Int = 0
    @JvmField var mElement: Int = 0

    class ByReference : AudioObjectPropertyAddress(), Structure.ByReference
}

/** The CoreAudio selectors and scopes the detector uses, as their four-char codes. */
internal object CoreAudioConstants {
    val kAudioHardwarePropertyDevices = fourCharCode("dev#")
    val kAudioObjectPropertyScopeGlobal = fourCharCode("glob")
    val kAudioObjectPropertyScopeInput = fourCharCode("inpt")
    val kAudioDevicePropertyDeviceIsRunningSomewhere = fourCharCode("gone")
    val kAudioDevicePropertyStreamConfiguration = fourCharCode("slay")

    private fun fourCharCode(code: String): Int =
        code.fold(0) { acc, c -> (acc shl 8) or (c.code and 0xFF) }
}
