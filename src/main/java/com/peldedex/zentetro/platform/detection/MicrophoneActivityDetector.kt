/*
 * Polls CoreAudio on macOS, about once per second, to tell whether any input-capable audio device
 * is running, and publishes a debounced InUse or Idle value through a StateFlow. start launches a
 * loop that calls pollOnce. pollOnce lists the system's devices and asks each one that
 * isInputCapable approves whether it is running somewhere. The loop counts consecutive busy and
 * idle polls and flips the state only after enough of them in a row. stop ends the loop and resets
 * to Idle, while shutdown also cancels the scope, after which it launches no new loop.
 */
package com.peldedex.zentetro.platform.detection

import com.sun.jna.Memory
import com.sun.jna.ptr.IntByReference
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MicrophoneActivityDetector {

    /**
     * The loop makes blocking native calls, so it runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    private val _state = MutableStateFlow<MicActivity>(MicActivity.Idle)
    val state: StateFlow<MicActivity> = _state.asStateFlow()

    /**
     * Start polling. No-op on non-macOS.
     */
    fun start() {
        if (!isMacOs()) {
            Napier.d(tag = TAG) { "not macOS, detector disabled" }
            return
        }

        // A repeated start while the loop runs is ignored. After stop clears the job, a fresh loop
        // starts with its counters at zero.
        if (job?.isActive == true) return

        Napier.i(tag = TAG) { "started" }
        job = scope.launch {
            var consecutiveInUse = 0
            var consecutiveIdle = 0
            var currentlyInUse = false
            var firstPoll = true

            while (isActive) {
                try {
                    // Devices are logged only on the first poll. If that poll throws, firstPoll
                    // stays true and the next poll logs them instead.
                    val inUse = pollOnce(logDevices = firstPoll)
                    firstPoll = false

                    if (inUse) {
                        consecutiveIdle = 0
                        consecutiveInUse++
                        if (!currentlyInUse && consecutiveInUse >= START_DEBOUNCE_SECONDS) {
                            currentlyInUse = true
                            Napier.i(tag = TAG) { "mic in use → emitting InUse" }
                            // The timestamp marks when the debounce finished, not when the device
                            // first went busy.
                            _state.value = MicActivity.InUse(System.currentTimeMillis())
                        }
                    } else {
                        consecutiveInUse = 0
                        consecutiveIdle++
                        if (currentlyInUse && consecutiveIdle >= END_DEBOUNCE_SECONDS) {
                            currentlyInUse = false
                            Napier.i(tag = TAG) { "mic idle for ${END_DEBOUNCE_SECONDS}s → emitting Idle" }
                            _state.value = MicActivity.Idle
                        }
                    }
                } catch (t: Throwable) {
                    Napier.w(t, tag = TAG) { "poll error: ${t.message}" }
                }
                delay(POLL_INTERVAL_MILLIS)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        // Idle is set at once, with no debounce.
        _state.value = MicActivity.Idle
    }

    private fun pollOnce(logDevices: Boolean = false): Boolean {
        if (!isMacOs()) return false
        val lib = CoreAudioLib.INSTANCE
        val devListAddr = AudioObjectPropertyAddress.ByReference().apply {
            mSelector = CoreAudioConstants.kAudioHardwarePropertyDevices
            mScope = CoreAudioConstants.kAudioObjectPropertyScopeGlobal
            mElement = 0
        }

        val sizeRef = IntByReference()
        // Object 1 is the CoreAudio system object. Its device list is read in two calls: first its
        // size, then its data.
        val sizeErr = lib.AudioObjectGetPropertyDataSize(
            inObjectID = 1,
            inAddress = devListAddr,
            inQualifierDataSize = 0,
            inQualifierData = null,
            outDataSize = sizeRef,
        )
        if (sizeErr != 0 || sizeRef.value <= 0) return false

        // For example, a 24-byte list holds 6 device IDs.
        val deviceCount = sizeRef.value / 4 // AudioDeviceID is a 32-bit unsigned int
        val deviceMem = Memory(sizeRef.value.toLong())
        val ioSize = IntByReference(sizeRef.value)
        val dataErr = lib.AudioObjectGetPropertyData(
            inObjectID = 1,
            inAddress = devListAddr,
            inQualifierDataSize = 0,
            inQualifierData = null,
            ioDataSize = ioSize,
            outData = deviceMem,
        )
        if (dataErr != 0) return false

        val runningAddr = AudioObjectPropertyAddress.ByReference().apply {
            mSelector = CoreAudioConstants.kAudioDevicePropertyDeviceIsRunningSomewhere
            mScope = CoreAudioConstants.kAudioObjectPropertyScopeGlobal
            mElement = 0
        }

        var anyRunning = false
        for (i in 0 until deviceCount) {
            // The i-th ID starts at byte i times 4.
            val devId = deviceMem.getInt(i * 4L)
            val isInput = isInputCapable(lib, devId)
            val isRunning = if (isInput) {
                val valueMem = Memory(4)
                val valueSize = IntByReference(4)
                val err = lib.AudioObjectGetPropertyData(
                    inObjectID = devId,
                    inAddress = runningAddr,
                    inQualifierDataSize = 0,
                    inQualifierData = null,
                    ioDataSize = valueSize,
                    outData = valueMem,
                )
                (err == 0) && (valueMem.getInt(0L) == 1)
            } else {
                false
            }
            // The loop does not break early, so the first poll logs every device.
            if (isRunning) anyRunning = true
            if (logDevices) {
                Napier.i(tag = TAG) { "device id=$devId inputCapable=$isInput running=$isRunning" }
            }
        }
        return anyRunning
    }

    private fun isInputCapable(lib: CoreAudioLib, deviceId: Int): Boolean {
        val streamConfigAddr = AudioObjectPropertyAddress.ByReference().apply {
            mSelector = CoreAudioConstants.kAudioDevicePropertyStreamConfiguration
            mScope = CoreAudioConstants.kAudioObjectPropertyScopeInput
            mElement = 0
        }

        val sizeRef = IntByReference()
        val sizeErr = lib.AudioObjectGetPropertyDataSize(
            inObjectID = deviceId,
            inAddress = streamConfigAddr,
            inQualifierDataSize = 0,
            inQualifierData = null,
            outDataSize = sizeRef,
        )
        // Fewer than 8 bytes cannot hold the header that comes before the first AudioBuffer.
        if (sizeErr != 0 || sizeRef.value < 8L) return false

        val bufferListMem = Memory(sizeRef.value.toLong())
        val ioSize = IntByReference(sizeRef.value)
        val dataErr = lib.AudioObjectGetPropertyData(
            inObjectID = deviceId,
            inAddress = streamConfigAddr,
            inQualifierDataSize = 0,
            inQualifierData = null,
            ioDataSize = ioSize,
            outData = bufferListMem,
        )
        if (dataErr != 0) return false

        val numberBuffers = bufferListMem.getInt(0L)
        if (numberBuffers <= 0) return false

        // AudioBufferList layout:
        //   offset 0:  UInt32 mNumberBuffers
        //   offset 8:  AudioBuffer array (16 bytes stride each)
        //   AudioBuffer: [0..3] mNumberChannels, [4..7] mDataByteSize, [8..]  mData pointer
        val maxBytes = sizeRef.value.toLong()
        for (b in 0 until numberBuffers) {
            val bufferOffset = BUFFERS_OFFSET + b * AUDIO_BUFFER_STRIDE
            // With a 24-byte list and 2 buffers, buffer 0 at offset 8 is read, but buffer 1 at
            // offset 24 would end at 28 and stops the scan.
            if (bufferOffset + 4 > maxBytes) break
            val channels = bufferListMem.getInt(bufferOffset)
            // One buffer with at least one channel marks the device as input-capable.
            if (channels > 0) return true
        }
        return false
    }

    fun shutdown() {
        stop()
        scope.cancel()
    }

    private fun isMacOs(): Boolean {
        // A missing property becomes an empty string, so the detector stays disabled.
        val os = System.getProperty("os.name", "").lowercase()
        return os.contains("mac")
    }

    companion object {
        private const val TAG = "MicrophoneActivityDetector"
        private const val POLL_INTERVAL_MILLIS = 1_000L
        /**
         * Three consecutive busy polls are needed to emit InUse, and fifteen idle polls to return
         * to Idle.
         */
        private const val START_DEBOUNCE_SECONDS = 3
        private const val END_DEBOUNCE_SECONDS = 15

        // AudioBufferList: UInt32 mNumberBuffers at offset 0, AudioBuffer array starts at 8.
        // Each AudioBuffer is: UInt32(4) mNumberChannels + UInt32(4) mDataByteSize + Pointer(8) mData = 16 bytes.
        private const val BUFFERS_OFFSET = 8L
        private const val AUDIO_BUFFER_STRIDE = 16L
    }
}
