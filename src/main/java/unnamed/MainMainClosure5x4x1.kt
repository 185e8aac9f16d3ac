/*
 * Starts or stops the microphone activity detector to match the meeting-detection setting. The
 * setting is read once per invocation, so a later change takes effect only when this runs again.
 */
package unnamed

import androidx.compose.runtime.State

import com.peldedex.zentetro.platform.detection.MicrophoneActivityDetector

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x4x1(
    private val detector: MicrophoneActivityDetector,
    private val meetingDetectionEnabled: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (meetingDetectionEnabled.value) {
            true -> detector.start()
            false -> detector.stop()
        }
    }
}
