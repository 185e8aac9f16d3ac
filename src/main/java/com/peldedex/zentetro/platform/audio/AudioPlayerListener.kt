/*
 * Receives playback progress, completion and error callbacks.
 */
package com.peldedex.zentetro.platform.audio

interface AudioPlayerListener {
    /**
     * AudioPlayer passes whole seconds.
     */
    fun onProgress(position: Long)
    fun onCompletion()
    fun onError(error: Exception)
}
