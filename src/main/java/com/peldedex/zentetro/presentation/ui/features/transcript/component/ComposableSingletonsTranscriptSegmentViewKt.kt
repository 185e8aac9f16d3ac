/*
 * Holds composable lambdas that build sample transcript UI: three of them create TranscriptSegment
 * data and pass it to TranscriptSegmentView or TranscriptSegmentsList, and three more each wrap
 * one of those in a full-width Surface inset by 16 dp. The lambdas share no state, and every
 * callback handed to the components is an empty lambda, so interacting with the rendered content
 * changes nothing.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment

// Sample content for previewing single segments and segment lists.
internal object `ComposableSingletons$TranscriptSegmentViewKt` {
  /**
   * Builds one short segment at a zero time string and renders it with a no-op callback.
   */
  internal val `lambda$989598316`: @Composable () -> Unit = {
    val segment: TranscriptSegment = TranscriptSegment("Hello everyone, welcome to today's lecture on Kotlin Multiplatform development. We'll be covering the basics of shared code architecture.", "Speaker 1", "00:00")
    TranscriptSegmentView(segment, {})
  }

  /**
   * Wraps the short segment in a Surface, which by default draws the theme's surface colour behind
   * it, inset 16 dp on every side.
   */
  internal val `lambda$_1840692591`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      content = `lambda$989598316`
    )
  }

  /**
   * The Column gets its own remembered scroll state, so a list taller than the screen can scroll
   * and keeps its position across recompositions.
   */
  internal val `lambda$_44078576`: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
      // Five segments with rising time strings, where one speaker label recurs between others, so
      // the list shows alternating speakers in order.
      val segments: List<TranscriptSegment> = listOf(
        TranscriptSegment("Welcome everyone to today's meeting. Let's start by reviewing the progress on our current sprint.", "John Doe", "00:00"),
        TranscriptSegment("Thanks John. I've completed the user authentication module and it's ready for code review.", "Jane Smith", "00:15"),
        TranscriptSegment("That's great progress! What about the API integration? Is that on track?", "John Doe", "00:25"),
        TranscriptSegment("Yes, the API integration is about 80% complete. I'm working on error handling and should be done by tomorrow.", "Mike Johnson", "00:35"),
        TranscriptSegment("Excellent. Let's plan to have a quick sync tomorrow afternoon to review the integration.", "John Doe", "00:50")
      )
      // The whole list goes to the list component with an empty callback, so nothing here reacts
      // to a tap.
      TranscriptSegmentsList(segments, {})
    }
  }

  /**
   * The same 16 dp Surface wrapper, here around the scrollable list.
   */
  internal val `lambda$_1883750773`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      content = `lambda$_44078576`
    )
  }

  /**
   * A single long, multi-sentence text shows how the segment view lays out text that wraps over
   * many lines.
   */
  internal val `lambda$_1485470109`: @Composable () -> Unit = {
    val segment: TranscriptSegment = TranscriptSegment("In this comprehensive lecture, we will explore the fundamental concepts of software architecture patterns, including Model-View-ViewModel (MVVM), Model-View-Intent (MVI), and Clean Architecture. We'll discuss how these patterns can be applied in modern mobile development, particularly in Kotlin Multiplatform projects, and examine the trade-offs between different architectural approaches. By the end of this session, you should have a solid understanding of when to use each pattern.", "Professor Smith", "05:30")
    TranscriptSegmentView(segment, {})
  }

  /**
   * The same Surface wrapper again, around the long segment.
   */
  internal val `lambda$_1535721080`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      content = `lambda$_1485470109`
    )
  }
}
