/*
 * Looks up the audio recording manager in the global Koin container and calls discardRecording
 * instead of stopRecording, then exits the desktop application.
 */
package unnamed

import androidx.compose.ui.window.ApplicationScope

import com.peldedex.zentetro.platform.record.AudioRecordingManager

import kotlinx.coroutines.CoroutineScope
import org.koin.mp.KoinPlatform.getKoin

internal class MainMainClosure5x8x6x1x1x1(
    private val applicationScope: ApplicationScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        getKoin().get<AudioRecordingManager>().discardRecording()
        applicationScope.exitApplication()
    }
}
