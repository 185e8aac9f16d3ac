/*
 * Shows a sheet listing past ask threads, grouped into date sections, with a search field, a
 * new-chat button and, when the list is folder-filtered, a show-all button. rememberToday supplies
 * the current local date as state. That date and the incoming rows feed groupForTimeline, and each
 * grouped row is drawn by HistoryRow. Search text, selection, deletion, new chat, show-all and
 * dismissal all go back to the caller through callbacks. The sheet shows whatever rows it receives
 * and does no filtering of its own.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.format.LocalizedDateFormatter
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.ask.AskHistoryRowUi
import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import com.peldedex.zentetro.presentation.ui.features.home.timeline.groupForTimeline
import com.peldedex.zentetro.presentation.ui.features.home.timeline.timelineHeaderText
import kotlinx.coroutines.delay
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_action_new_chat
import zentetro.composeapp.generated.resources.ask_history_empty
import zentetro.composeapp.generated.resources.ask_history_row_meta
import zentetro.composeapp.generated.resources.ask_history_search_placeholder
import zentetro.composeapp.generated.resources.ask_history_show_all
import zentetro.composeapp.generated.resources.ask_history_title
import zentetro.composeapp.generated.resources.ask_history_untitled
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

@Composable
private fun rememberToday(): State<LocalDate> {
  // Counts ON_START events and is the key of produceState below. Each bump cancels the running
  // loop and starts a new one, so a date or time zone change while the screen was stopped shows up
  // at once instead of after the old delay ends.
  val startTick = remember { mutableIntStateOf(0) }
  androidx.lifecycle.compose.LifecycleEventEffect(
    androidx.lifecycle.Lifecycle.Event.ON_START,
  ) { startTick.intValue += 1 }
  // Computed once during composition, so the first frame already has a date before the producer
  // coroutine runs.
  val initial = remember { kotlin.time.Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date }
  return produceState(initialValue = initial, key1 = startTick.intValue) {
    // Each pass re-reads the zone and clock, publishes the date, then waits until the next local
    // midnight. For example, at 23:59:30 the wait is 30 000 ms. The one-second floor stops the
    // loop from spinning if the computed gap is zero or negative.
    while (true) {
      val tz = TimeZone.currentSystemDefault()
      val now = kotlin.time.Clock.System.now()
      val date = now.toLocalDateTime(tz).date
      value = date
      // Sleep until the next local midnight (at least one second).
      delay((date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(tz) - now).inWholeMilliseconds.coerceAtLeast(1_000))
    }
  }
}

/**
 * Reads updatedAt as epoch milliseconds in the current system zone. The result is used both to
 * pick a row's date bucket and for its time label.
 */
private fun AskHistoryRowUi.localDateTime() =
  kotlin.time.Instant.fromEpochMilliseconds(updatedAt).toLocalDateTime(TimeZone.currentSystemDefault())

@Composable
fun AskHistorySheet(
  rows: List<AskHistoryRowUi>,
  query: String,
  folderFiltered: Boolean,
  onQueryChange: (String) -> Unit,
  onSelect: (String) -> Unit,
  onDelete: (String) -> Unit,
  onNew: () -> Unit,
  onShowAll: () -> Unit,
  onDismiss: () -> Unit,
) {
  val sheetState = rememberFullSheetState()
  val today by rememberToday()
  // Regroups when rows change and also when today changes, so rows move to their new buckets after
  // midnight even if the list itself is unchanged.
  val sections = remember(rows, today) {
    groupForTimeline(rows, { it.localDateTime().date }, today, SortOption.TIME_DESC)
  }
  // The language tag is passed down so each row formats its time for the current locale.
  val locale = Locale.current.toLanguageTag()

  AppSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
    BlockOverlays("ask_history")
    Column(
      Modifier
        .fillMaxWidth()
        .navigationBarsPadding()
        .imePadding()
        .padding(horizontal = 16.dp),
    ) {
      // Başlık + yeni sohbet
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
          stringResource(Res.string.ask_history_title),
          style = MaterialTheme.typography.titleLarge,
          fontWeight = FontWeight.SemiBold,
          modifier = Modifier.weight(1f),
        )
        TextButton(onClick = onNew) {
          Text(stringResource(Res.string.ask_action_new_chat))
        }
      }

      // A controlled field: it shows the caller's query and reports every edit through
      // onQueryChange.
      OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = {
          Text(stringResource(Res.string.ask_history_search_placeholder))
        },
        leadingIcon = {
          Icon(Icons.Outlined.Search, null, Modifier.size(18.dp))
        },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 8.dp)
          .replayMask(),
      )

      // Shown whenever grouping yields no sections.
      if (sections.isEmpty()) {
        Text(
          stringResource(Res.string.ask_history_empty),
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        )
      } else {
        // With fill = false the list takes only the height its content needs, capped at 560 dp, so
        // the show-all button below stays on screen.
        LazyColumn(Modifier.weight(1f, fill = false).heightIn(max = 560.dp)) {
          // Each section adds two lazy items, a header and a card. The "h-" and "c-" prefixes keep
          // their keys distinct, because LazyColumn keys must be unique.
          sections.forEach { section ->
            item(key = "h-${section.sectionKey}") {
              SectionLabel(
                timelineHeaderText(section.bucket),
                Modifier.padding(top = 12.dp),
              )
            }
            item(key = "c-${section.sectionKey}") {
              SectionCard {
                // Puts a divider before every row except the first in the card.
                section.items.forEachIndexed { i, row ->
                  if (i > 0) SectionDivider()
                  // Keys each row by threadId, so swipe state stays with its thread when a deleted
                  // row's slot is taken by the next one.
                  key(row.threadId) { HistoryRow(row, locale, onSelect, onDelete) }
                }
              }
            }
          }
        }
      }

      // The show-all button appears only when the caller reports a folder filter.
      if (folderFiltered) {
        TextButton(onClick = onShowAll, modifier = Modifier.align(Alignment.CenterHorizontally)) {
          Text(stringResource(Res.string.ask_history_show_all))
        }
      }
    }
  }
}

@Composable
private fun HistoryRow(
  row: AskHistoryRowUi,
  locale: String,
  onSelect: (String) -> Unit,
  onDelete: (String) -> Unit,
) {
  // Accepts only an end-to-start swipe, and calls onDelete as soon as that swipe is confirmed. Any
  // other target returns false and the row snaps back. Removing the row is left to the caller
  // dropping it from rows.
  val dismissState = rememberSwipeToDismissBoxState(
    confirmValueChange = {
      if (it == SwipeToDismissBoxValue.EndToStart) {
        onDelete(row.threadId)
        true
      } else {
        false
      }
    },
  )
  // Start-to-end dismissal is off, so only the leftward swipe exposes the red trash background
  // aligned to the end.
  SwipeToDismissBox(
    state = dismissState,
    enableDismissFromStartToEnd = false,
    backgroundContent = {
      Box(
        Modifier
          .fillMaxSize()
          .padding(horizontal = 12.dp, vertical = 8.dp)
          .background(
            MaterialTheme.colorScheme.error,
            RoundedCornerShape(14.dp),
          ),
        contentAlignment = Alignment.CenterEnd,
      ) {
        PlatformIcon(
          AppIcons.TrashOutline,
          null,
          Modifier.padding(horizontal = 20.dp).size(18.dp),
          MaterialTheme.colorScheme.onError,
        )
      }
    },
  ) {
    // Prefers the folder name, then the range label, and falls back to an empty string.
    val scope = row.folderName ?: row.range?.let { askRangeLabel(it) } ?: ""
    val time = LocalizedDateFormatter.time(row.localDateTime(), locale, null)
    // With a notes count, the count is passed twice, once to choose the plural form and once as a
    // format argument, along with scope. Without a count, meta is just scope.
    val meta = row.notesRead
      ?.let { pluralStringResource(Res.plurals.ask_history_row_meta, it, it, scope) }
      ?: scope
    // The opaque fill hides the red delete background except where the row has slid away.
    Row(
      Modifier
        .fillMaxWidth()
        .background(MaterialTheme.colorScheme.surfaceContainerLow)
        .clickable { onSelect(row.threadId) }
        .heightIn(min = 56.dp)
        .padding(horizontal = 16.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // A blank title falls back to the untitled string.
        Text(
          row.title.ifBlank { stringResource(Res.string.ask_history_untitled) },
          style = MaterialTheme.typography.bodyLarge,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier = Modifier.replayMask(),
        )
        // Blank parts are dropped before joining. For example, an empty meta leaves only the time,
        // with no stray separator.
        Text(
          listOf(meta, time).filter { it.isNotBlank() }.joinToString(" · "),
          style = MaterialTheme.typography.labelMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
      // The check mark flags the thread that is currently open.
      if (row.isCurrent) {
        PlatformIcon(
          AppIcons.Check,
          null,
          Modifier.size(20.dp),
          MaterialTheme.colorScheme.primary,
        )
      }
    }
  }
}
