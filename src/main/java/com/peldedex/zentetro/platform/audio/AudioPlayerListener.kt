package com.peldedex.zentetro.platform.audio

actual interface AudioPlayerListener {
    actual fun onProgress(position: Long)
    actual fun onCompletion()
    actual fun onError(error: Exception)
}
