/*
 * Plays a named file from the /sound resources, printing a message instead of throwing when
 * loading or playing fails.
 */
package com.peldedex.zentetro.utils

object Sound {
    fun playSound(soundFile: String = "alarm.wav") {
        try {
            val sound = AudioUtils.loadAudioFromResource("/sound/$soundFile") ?: throw Exception()
            with(AudioUtils) { sound.play() }
        } catch (ex: Exception) {
            println("Error while loading notification sound")
        }
    }
}
