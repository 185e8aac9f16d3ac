/*
 * Keeps collecting the microphone detector's state until the flow completes or the caller is
 * cancelled, and turns each value into a meeting widget event: any in-use value becomes
 * MeetingDetected and idle becomes MeetingEnded.
 */
package unnamed

import com.peldedex.zentetro.platform.detection.MicActivity
import com.peldedex.zentetro.platform.detection.MicrophoneActivityDetector
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetContract
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetViewModel

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x5x1(
    private val detector: MicrophoneActivityDetector,
    private val widgetVm: MeetingWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Forwards microphone activity changes to the meeting widget
        detector.state.collect { activity ->
            when (activity) {
                is MicActivity.InUse -> {
                    widgetVm.setEvent(MeetingWidgetContract.Event.MeetingDetected)
                }
                MicActivity.Idle -> {
                    widgetVm.setEvent(MeetingWidgetContract.Event.MeetingEnded)
                }
            }
        }
    }
}
