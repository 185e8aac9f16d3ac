/*
 * Looks up the audio recording manager in the global Koin container and stops the recording, then
 * exits the desktop application, so the recorder is called before exit.
 */
package unnamed

import androidx.compose.ui.window.ApplicationScope

import com.peldedex.zentetro.platform.record.AudioRecordingManager

import kotlinx.coroutines.CoroutineScope
import org.koin.mp.KoinPlatform.getKoin

internal class MainMainClosure5x8x5x1x1x1(
    private val applicationScope: ApplicationScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        getKoin().get<AudioRecordingManager>().stopRecording()
        applicationScope.exitApplication()
    }
}
