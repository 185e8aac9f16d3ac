/*
 * Displays one generated insight in a full-height sheet. The layout is a header card (a title
 * chosen from the insight type, the recording name and, while loading, a pulsing status line),
 * then a horizontal row of action chips, then a scrollable card that renders the content as
 * Markdown. A chip tap first stores that chip's index as the selection and then runs the chip's
 * action. The delete chip only opens a confirmation dialog, so onDelete runs only after the user
 * confirms there. The selection and dialog flags are held with remember: they survive
 * recomposition but reset when the sheet leaves composition.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyToClipboard
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.Markdown
import com.peldedex.zentetro.presentation.ui.component.markdown.model.markdownPadding
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_insight_message
import zentetro.composeapp.generated.resources.delete_insight_title
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.export
import zentetro.composeapp.generated.resources.insight_action_items
import zentetro.composeapp.generated.resources.insight_blog_post
import zentetro.composeapp.generated.resources.insight_copy
import zentetro.composeapp.generated.resources.insight_delete
import zentetro.composeapp.generated.resources.insight_email
import zentetro.composeapp.generated.resources.insight_generating_message
import zentetro.composeapp.generated.resources.insight_key_points
import zentetro.composeapp.generated.resources.insight_linkedin_post
import zentetro.composeapp.generated.resources.insight_make_notes
import zentetro.composeapp.generated.resources.insight_meeting_report
import zentetro.composeapp.generated.resources.insight_offer_tips
import zentetro.composeapp.generated.resources.insight_sales_bant
import zentetro.composeapp.generated.resources.insight_sales_meddic
import zentetro.composeapp.generated.resources.insight_sales_spin
import zentetro.composeapp.generated.resources.insight_sentiment
import zentetro.composeapp.generated.resources.insight_shopping_list
import zentetro.composeapp.generated.resources.insight_summary
import zentetro.composeapp.generated.resources.insight_translate
import zentetro.composeapp.generated.resources.insight_tweet
import zentetro.composeapp.generated.resources.share

import org.jetbrains.compose.resources.stringResource

/**
 * SheetState belongs to Material3's experimental API, so the opt-in is needed just to accept it as
 * a parameter. content is both the Markdown shown in the body and the exact text the copy chip
 * puts on the clipboard. isLoading only adds the animated status line; it does not hide the body.
 * targetLanguage is read only for TRANSLATE. onDismiss is passed straight to the sheet's dismiss
 * request.
 */
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalFoundationApi::class
)
@Composable
fun InsightBottomSheet(
    sheetState: SheetState,
    content: String,
    isLoading: Boolean,
    insightType: InsightType,
    recordingName: String,
    targetLanguage: String? = null,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Read from the composition, so the copy action below uses whatever clipboard helper an
    // ancestor provides. It is captured together with the current content each time the tabs are
    // rebuilt.
    val copyToClipboard = LocalCopyToClipboard.current
    val customColors = LocalCustomColors.current
    // Becomes true only through the delete chip. It goes back to false when the dialog is
    // dismissed or after onDelete has run on confirm.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Starts at 0, so the first chip (copy) is drawn as selected before any tap. It only drives
    // chip highlighting; the content card ignores it.
    var selectedTabIndex by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Rebuilt on every recomposition, because the labels come from the composable stringResource
    // and the lambdas must capture the latest content. The array order fixes the indices used for
    // selection: 0 copy, 1 share, 2 export, 3 delete.
    val tabs = arrayOf(
        ActionTab(
            id = "copy",
            label = stringResource(Res.string.insight_copy),
            icon = AppIcons.copy.material,
            action = {
                copyToClipboard.copy(content)
            }
        ),
        ActionTab(
            id = "share",
            label = stringResource(Res.string.share),
            icon = AppIcons.share.material,
            action = { }
        ),
        ActionTab(
            id = "export",
            label = stringResource(Res.string.export),
            icon = AppIcons.getAppRounded.material,
            action = { }
        ),
        ActionTab(
            id = "delete",
            label = stringResource(Res.string.insight_delete),
            icon = AppIcons.delete.material,
            action = { showDeleteDialog = true }
        )
    )
    // A List view over the array, so the LazyRow below can read tabs by position while getting the
    // count from size.
    val actionTabs = tabs.asList()

    // The caller's sheetState must skip the partially expanded state (rememberFullSheetState), so the
    // sheet opens straight to full height, which the fillMaxSize children and the weighted content
    // card depend on.
    AppSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        content = {
            BlockOverlays(
                reason = "insight_sheet"
            )
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The sheet fills the whole screen, so the status-bar inset padding keeps the
                // header from being drawn under the system bar. The children stack in a fixed
                // order: header card, then chip row, then the content card that takes the leftover
                // height.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.statusBars)
                        .padding(horizontal = 20.dp)
                        .padding(top = 16.dp)
                ) {
                    // Header Card
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            // This when is used as an expression over an enum and has no else
                            // branch. Every InsightType constant therefore needs a branch here,
                            // and a newly added type will not compile until it is given a title.
                            val title = when (insightType) {
                                InsightType.TRANSLATE -> {
                                    // For example, with targetLanguage "Spanish" the title becomes
                                    // the translate label followed by " (Spanish)". The language
                                    // string is inserted as given, without localisation; when it
                                    // is null, only the plain label is shown.
                                    if (targetLanguage != null) {
                                        "${stringResource(Res.string.insight_translate)} ($targetLanguage)"
                                    } else {
                                        stringResource(Res.string.insight_translate)
                                    }
                                }

                                InsightType.SUMMARY -> stringResource(Res.string.insight_summary)
                                InsightType.KEY_POINTS -> stringResource(Res.string.insight_key_points)
                                InsightType.ACTION_ITEMS -> stringResource(Res.string.insight_action_items)

                                InsightType.MEETING_REPORT -> stringResource(Res.string.insight_meeting_report)
                                InsightType.TWEET -> stringResource(Res.string.insight_tweet)
                                InsightType.LINKEDIN_POST -> stringResource(Res.string.insight_linkedin_post)
                                InsightType.BLOG_POST -> stringResource(Res.string.insight_blog_post)
                                InsightType.EMAIL -> stringResource(Res.string.insight_email)
                                InsightType.SENTIMENT -> stringResource(Res.string.insight_sentiment)
                                InsightType.OFFER_TIPS -> stringResource(Res.string.insight_offer_tips)
                                InsightType.MAKE_NOTES -> stringResource(Res.string.insight_make_notes)
                                InsightType.SHOPPING_LIST -> stringResource(Res.string.insight_shopping_list)

                                InsightType.SALES_MEDDIC -> stringResource(Res.string.insight_sales_meddic)
                                InsightType.SALES_SPIN -> stringResource(Res.string.insight_sales_spin)
                                InsightType.SALES_BANT -> stringResource(Res.string.insight_sales_bant)
                            }
                            Text(
                                text = title,
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onPrimaryContainer
                            )

                            Spacer(modifier = Modifier.height(4.dp))

                            // Shown verbatim at 80% alpha of the header text colour, one step
                            // below the title.
                            Text(
                                text = recordingName,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f)
                            )

                            // Loading indicator nel card
                            if (isLoading) {
                                Spacer(modifier = Modifier.height(8.dp))
                                // The transition is created only inside the isLoading branch. When
                                // loading ends, it leaves composition and stops. If loading starts
                                // again, the colour restarts from its initial value.
                                val infiniteTransition = rememberInfiniteTransition()
                                // The colour moves linearly from onPrimaryContainer at 60% alpha
                                // to the custom green in 600 ms, then back again because of
                                // Reverse. A full pulse therefore takes 1200 ms with no jump at
                                // the turn.
                                val animatedColor by infiniteTransition.animateColor(
                                    initialValue = MaterialTheme.colorScheme.onPrimaryContainer.copy(
                                        alpha = 0.6f
                                    ),
                                    targetValue = customColors.green,
                                    animationSpec = infiniteRepeatable(
                                        animation = tween(600, easing = LinearEasing),
                                        repeatMode = RepeatMode.Reverse
                                    )
                                )
                                Text(
                                    text = stringResource(Res.string.insight_generating_message),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = animatedColor
                                )
                            }
                        }
                    }

                    // Tabs per azioni
                    LazyRow(
                        modifier = Modifier.padding(bottom = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Items are keyed only by position. The index from this lambda is what
                        // gets stored in selectedTabIndex, so reordering the tabs array changes
                        // which chip starts selected.
                        items(actionTabs.size) { index ->
                            val tab = actionTabs[index]
                            val isSelected: Boolean = selectedTabIndex == index
                            // The delete chip is recognised by its id string, not by position. Any
                            // other id would lose the error styling below while keeping the same
                            // action.
                            val isDeleteTab = tab.id == "delete"

                            // The selection is updated before the action runs, and cancelling the
                            // delete dialog does not reset it. After a cancelled delete, the
                            // delete chip therefore stays highlighted until another chip is
                            // tapped.
                            FilterChip(
                                selected = isSelected,
                                onClick = { // Usa l'azione diretta
                                    selectedTabIndex = index
                                    tab.action()
                                },
                                modifier = Modifier.padding(horizontal = 2.dp),
                                label = {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                                    ) {
                                        // The icon is purely decorative (contentDescription is
                                        // null); the Text next to it carries the chip's meaning.
                                        // The delete chip uses the error colour for both icon and
                                        // text.
                                        Icon(
                                            imageVector = tab.icon,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = if (isDeleteTab) {
                                                MaterialTheme.colorScheme.error
                                            } else {
                                                MaterialTheme.colorScheme.onSurface
                                            }
                                        )
                                        Text(
                                            text = tab.label,
                                            style = MaterialTheme.typography.labelMedium,
                                            color = if (isDeleteTab) {
                                                MaterialTheme.colorScheme.error
                                            } else MaterialTheme.colorScheme.onSurface
                                        )
                                    }
                                },
                                colors = if (isDeleteTab) {
                                    // When unselected, the delete chip sits on errorContainer at
                                    // 30% alpha; once tapped, it switches to full errorContainer.
                                    // Every other chip keeps the default FilterChip colours.
                                    FilterChipDefaults.filterChipColors(
                                        containerColor = MaterialTheme.colorScheme.errorContainer.copy(
                                            alpha = 0.3f
                                        ),
                                        selectedContainerColor = MaterialTheme.colorScheme.errorContainer
                                    )
                                } else {
                                    FilterChipDefaults.filterChipColors()
                                }
                            )
                        }
                    }

                    // Content Area
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainer
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        // The parent card has weight(1f), so this column gets a bounded height and
                        // verticalScroll can work within it. Because padding comes before
                        // verticalScroll, the 16.dp inset stays fixed while the text scrolls
                        // underneath it.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The body is rendered whether or not isLoading is set. With an empty
                            // content string, the card stays blank while the header shows the
                            // generating line. The block and editList spacings are passed on to
                            // the Markdown renderer unchanged.
                            Markdown(
                                content = content,
                                padding = markdownPadding(
                                    block = 16.dp,
                                    editList = 8.dp
                                )
                            )
                        }
                    }
                }
                // Snackbar di conferma copia
                CopiedSnackbarHost(
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    )

    // Delete Dialog
    if (showDeleteDialog) {
        // The dialog is composed outside the sheet's content, next to it. On confirm, onDelete is
        // called first and the flag is cleared afterwards. Dismissing only clears the flag and
        // does not call the deletion callback.
        ZenteTroDialog(
            onDismiss = { showDeleteDialog = false },
            onConfirm = {
                onDelete()
                showDeleteDialog = false
            },
            title = stringResource(Res.string.delete_insight_title),
            message = stringResource(Res.string.delete_insight_message),
            positiveButtonText = stringResource(Res.string.delete),
            negativeButtonText = stringResource(Res.string.cancel)
        )
    }

    // Called with a fixed screen name on every composition of this sheet, after the sheet and any
    // dialog have been emitted.
    TrackScreenViewEvent(screenName = "InsightBottomSheet")

}
