package com.peldedex.zentetro.presentation.ui.component.insightpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.insightDescription
import com.peldedex.zentetro.presentation.ui.component.insightsMapping
import com.peldedex.zentetro.presentation.ui.component.ProBadge
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcon
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.moreInsightTypes
import com.peldedex.zentetro.presentation.ui.features.transcript.visibleFavourites
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors

import database.CustomPrompt

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.create_custom_prompt
import zentetro.composeapp.generated.resources.note_insights_add_favourite_cd
import zentetro.composeapp.generated.resources.note_insights_custom_prompt
import zentetro.composeapp.generated.resources.note_insights_custom_subtitle
import zentetro.composeapp.generated.resources.note_insights_edit_hint
import zentetro.composeapp.generated.resources.note_insights_edit_item_cd
import zentetro.composeapp.generated.resources.note_insights_favourites
import zentetro.composeapp.generated.resources.note_insights_more
import zentetro.composeapp.generated.resources.note_insights_no_favourites
import zentetro.composeapp.generated.resources.note_insights_ready
import zentetro.composeapp.generated.resources.note_insights_remove_favourite_cd
import zentetro.composeapp.generated.resources.note_insights_section_custom
import zentetro.composeapp.generated.resources.note_insights_section_insights

/** Minimum / leading-icon sizes shared by the rows. */
private val RowMinHeight = 44.dp
/**
 * Used by rows that may carry a subtitle, and by the custom CTA and edit rows so all edit rows
 * share one height.
 */
private val TwoLineRowMinHeight = 56.dp
private val LeadingIconSize = 22.dp

/**
 * Body content of the insight picker, built from the shared `SectionLabel` / `SectionCard` / `SectionDivider`
 * primitives. In **pick** mode every row is tappable, with a trailing chevron or, for insights that already
 * ran, a green "Ready" label. In **edit** mode every insight gets a trailing star toggle.
 */
@Composable
fun InsightPickerBody(
    state: InsightPickerState,
    actions: InsightPickerActions,
    editing: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        if (editing) EditContent(state, actions) else PickContent(state, actions)
    }
}

@Composable
private fun PickContent(state: InsightPickerState, actions: InsightPickerActions) {
    val mapping = insightsMapping
    val cc = LocalCustomColors.current

    val favouritePrompts = favouriteCustomPrompts(state.customPrompts)
    val favouriteTypes = visibleFavourites(state.favourites)

    SectionLabel(stringResource(Res.string.note_insights_favourites))
    // The empty message depends on hasAnyFavourite rather than on the two lists built above, so
    // the empty state and an empty card are decided by that helper alone.
    if (!hasAnyFavourite(state.favourites, state.customPrompts)) {
        Text(
            text = stringResource(Res.string.note_insights_no_favourites),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
        )
    } else {
        SectionCard {
            // Tracks whether a row has been emitted yet, so a divider goes between rows across
            // both loops and never above the first one, whichever list is empty.
            var first = true
            // Favourite custom prompts first, then favourite system insights, in one Favourites list.
            favouritePrompts.forEach { p ->
                if (!first) SectionDivider()
                first = false
                PickRow(
                    leading = { CustomInsightIcon(cc.purple) },
                    title = p.title,
                    maskTitle = true,
                    onClick = { actions.onSavedPrompt(p) },
                )
            }
            favouriteTypes.forEach { type ->
                if (!first) SectionDivider()
                first = false
                // getValue throws if a type has no entry in insightsMapping, so every type these
                // lists yield must be mapped.
                val (icon, color, name) = mapping.getValue(type)
                PickRow(
                    leading = { InsightIcon(icon, color) },
                    title = name,
                    ready = type in state.readyInsightTypes,
                    onClick = { actions.onInsight(type, true) },
                )
            }
        }
    }

    Spacer(Modifier.size(16.dp))
    SectionLabel(stringResource(Res.string.note_insights_more))
    SectionCard {
        // "+ Custom Insight" CTA.
        NewCustomInsightRow(
            title = stringResource(Res.string.note_insights_custom_prompt),
            subtitle = stringResource(Res.string.note_insights_custom_subtitle),
            leading = AppIcons.AutoAwesomeFilled,
            showProBadge = !state.isPro,
            showPlus = state.isPro,
            onClick = actions.onNewCustomInsight,
        )

        // Non-favourite ("More") custom prompts. Favourited prompts already render in the Favourites section
        // above, so they're excluded here.
        moreCustomPrompts(state.customPrompts).forEach { p ->
            SectionDivider()
            PickRow(
                leading = { CustomInsightIcon(cc.purple) },
                title = p.title,
                maskTitle = true, // custom title is masked in replays
                onClick = { actions.onSavedPrompt(p) },
            )
        }

        // moreInsightTypes gets the same favourites set, so a type listed above as a favourite is
        // not repeated here.
        moreInsightTypes(state.favourites).forEach { type ->
            SectionDivider()
            val (icon, color, name) = mapping.getValue(type)
            PickRow(
                leading = { InsightIcon(icon, color) },
                title = name,
                onClick = { actions.onInsight(type, false) },
            )
        }
    }
}

/**
 * One tappable pick row. [ready] swaps the trailing chevron for a green "Ready" label; [maskTitle] applies
 * the replay mask to the title.
 */
@Composable
private fun PickRow(
    leading: @Composable () -> Unit,
    title: String,
    onClick: () -> Unit,
    ready: Boolean = false,
    maskTitle: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = RowMinHeight)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        leading()
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f).then(if (maskTitle) Modifier.replayMask() else Modifier),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (ready) {
            Text(
                text = stringResource(Res.string.note_insights_ready),
                style = MaterialTheme.typography.labelMedium,
                color = LocalCustomColors.current.green,
            )
        } else {
            PlatformIcon(
                icon = AppIcons.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            )
        }
    }
}

@Composable
private fun EditContent(state: InsightPickerState, actions: InsightPickerActions) {
    val mapping = insightsMapping
    // The order is computed once when edit mode opens, so rows don't move when a star is toggled.
    val editOrder = remember {
        editModeInsightOrder(state.favourites)
    }

    // Centred one-line instruction.
    Text(
        text = stringResource(Res.string.note_insights_edit_hint),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, end = 4.dp, bottom = 12.dp),
    )

    SectionLabel(stringResource(Res.string.note_insights_section_custom))
    SectionCard {
        // Custom prompts: the create row first, then one editable row (edit pencil + favourite star) per prompt.
        NewCustomInsightRow(
            title = stringResource(Res.string.create_custom_prompt),
            subtitle = null,
            leading = AppIcons.Add,
            showProBadge = !state.isPro,
            showPlus = false,
            onClick = actions.onNewCustomInsight,
        )
        // Edit mode lists every custom prompt, favourite or not, in the order given; the star
        // reflects prompt.isFavourite, not the favourites set used for system insights.
        state.customPrompts.forEach { p ->
            SectionDivider()
            EditCustomRow(
                prompt = p,
                onEdit = { actions.onEditPrompt(p) },
                onToggle = { actions.onTogglePromptFavourite(p) },
            )
        }
    }

    Spacer(Modifier.size(16.dp))
    SectionLabel(stringResource(Res.string.note_insights_section_insights))
    SectionCard {
        // The divider comes before every row except index 0, so the card has no leading divider.
        editOrder.forEachIndexed { index, type ->
            if (index > 0) SectionDivider()
            val (icon, color, name) = mapping.getValue(type)
            EditInsightRow(
                icon = icon,
                tint = color,
                title = name,
                description = insightDescription(type),
                starred = type in state.favourites,
                onToggle = { actions.onToggleFavourite(type) },
            )
        }
    }
}

/**
 * One editable system-insight row: `leading icon | title (medium, single-line) + description (small, muted,
 * single-line) | star`. The whole row is one toggle target: tapping it toggles the star, and the star on the
 * right reflects the current state.
 *
 * [tint] is the insight's own accent colour, the same as its pick-mode row icon.
 */
@Composable
private fun EditInsightRow(
    icon: ImageVector,
    tint: Color,
    title: String,
    description: String,
    starred: Boolean,
    onToggle: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TwoLineRowMinHeight)
            .toggleable(value = starred, role = Role.Checkbox, onValueChange = { onToggle() })
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        InsightIcon(icon, tint)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        StarIcon(starred)
    }
}

/**
 * One editable custom prompt row: `leading prompt icon | masked title (grows, ellipsised) | edit pencil |
 * favourite star toggle`.
 */
@Composable
private fun EditCustomRow(
    prompt: CustomPrompt,
    onEdit: () -> Unit,
    onToggle: () -> Unit,
) {
    // No clickable here: the row itself does nothing on tap, and only the pencil and star buttons
    // respond, so a tap on the title does nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TwoLineRowMinHeight)
            .padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        CustomInsightIcon(LocalCustomColors.current.purple)
        Text(
            text = prompt.title,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            // The custom prompt title is masked in replays.
            modifier = Modifier.weight(1f).padding(start = 12.dp).replayMask(),
        )
        // Edit pencil.
        IconButton(onClick = onEdit) {
            PlatformIcon(
                icon = AppIcons.Edit,
                contentDescription = stringResource(Res.string.note_insights_edit_item_cd, prompt.title),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                size = 18.dp,
            )
        }
        // The checked value passed in is ignored; the caller flips the favourite and the new state
        // comes back through prompt.isFavourite.
        IconToggleButton(checked = prompt.isFavourite, onCheckedChange = { onToggle() }) {
            StarIcon(
                starred = prompt.isFavourite,
                contentDescription = stringResource(
                    if (prompt.isFavourite) Res.string.note_insights_remove_favourite_cd else Res.string.note_insights_add_favourite_cd,
                    prompt.title,
                ),
            )
        }
    }
}

/**
 * Shared "+ Custom Insight" CTA row, used both in the picker's "More" section (pick mode) and at the top of
 * the edit mode custom section: tinted leading icon + title (+ optional muted subtitle) + optional trailing
 * PRO badge and/or plus icon.
 */
@Composable
private fun NewCustomInsightRow(
    title: String,
    subtitle: String?,
    leading: AppIcon,
    showProBadge: Boolean,
    showPlus: Boolean,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TwoLineRowMinHeight)
            .background(primary.copy(alpha = 0.08f))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        PlatformIcon(leading, null, tint = primary, size = LeadingIconSize)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                color = primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null subtitle leaves a single-line row; the 56dp minimum height keeps it level
            // with the two-line rows.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (showProBadge) ProBadge()
        if (showPlus) PlatformIcon(AppIcons.Add, null, tint = primary, size = 20.dp)
    }
}

/** Leading icon for a built-in insight row (size pinned by [LeadingIconSize]). */
@Composable
private fun InsightIcon(icon: ImageVector, tint: Color) {
    // Built-in insights take a plain ImageVector from insightsMapping, while custom and CTA glyphs
    // go through PlatformIcon with AppIcon.
    Icon(imageVector = icon, contentDescription = null, tint = tint, modifier = Modifier.size(LeadingIconSize))
}

/** Leading auto-awesome glyph for custom prompts (pick mode rows + edit mode custom rows). */
@Composable
private fun CustomInsightIcon(tint: Color) =
    PlatformIcon(AppIcons.AutoAwesomeFilled, null, tint = tint, size = LeadingIconSize)

/**
 * Trailing star glyph. It is purely visual: the callers own the tap target (`IconToggleButton` or a
 * row-wide `toggleable`).
 */
@Composable
private fun StarIcon(starred: Boolean, contentDescription: String? = null) = PlatformIcon(
    icon = if (starred) AppIcons.StarFilled else AppIcons.StarBorder,
    contentDescription = contentDescription,
    // Amber when starred; muted outline when not.
    tint = if (starred) LocalCustomColors.current.amber else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
    size = 22.dp,
)
