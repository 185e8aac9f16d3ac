package com.peldedex.zentetro.platform.record

import com.peldedex.zentetro.testing.fake
import javax.sound.sampled.Line
import javax.sound.sampled.Mixer
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.spi.MixerProvider

/**
 * The tests' microphone (no sound card here): one mixer whose capture line gives silence at the
 * rate the app records at (44.1 kHz, 16-bit mono); registered in META-INF/services.
 */
class SilentMicrophoneProvider : MixerProvider() {
    /**
     * Mixer.Info's constructor is protected, so an anonymous subclass is the way to create one.
     */
    private val info = object : Mixer.Info("Silent test microphone", "tests", "", "1") {}

    override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(info)

    /**
     * Every info gets the same mixer. A read reports the requested byte count as read and sleeps
     * count/88 ms, because 16-bit mono at 44.1 kHz is 88.2 bytes per ms. For example, 8,820 bytes
     * take 100 ms.
     */
    override fun getMixer(info: Mixer.Info?): Mixer = fake { name, args ->
        when (name) {
            "getMixerInfo" -> this.info
            "isLineSupported" -> (args[0] as Line.Info).lineClass == TargetDataLine::class.java
            "getLine" -> fake<TargetDataLine> { call, a -> if (call == "read") (a[2] as Int).also { Thread.sleep(it / 88L) } else Unit }
            else -> Unit
        }
    }
}
