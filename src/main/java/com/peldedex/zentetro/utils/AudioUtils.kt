/*
 * Loads a sound resource into an opened Clip and replays it from its start; loading returns null
 * when the resource is absent.
 */
package com.peldedex.zentetro.utils

import java.io.BufferedInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip

object AudioUtils {
    fun loadAudioFromResource(name: String): Clip? {

        val resourceStream = ResourceUtils.getResourceAsStream(name) ?: return null
        val bufferedStream = BufferedInputStream(resourceStream)
        val audioStream = AudioSystem.getAudioInputStream(bufferedStream)
        val sound = AudioSystem.getClip()
        sound.open(audioStream)
        return sound
    }

    fun Clip.play(): Clip = apply {
        stop()
        flush()
        // Rewinding to frame zero lets a clip that already played start again from the beginning.
        framePosition = 0
        start()
    }
}
