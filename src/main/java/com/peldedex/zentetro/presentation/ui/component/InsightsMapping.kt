/*
 * Supplies the icon, theme colour and localized label that the UI shows for each insight type, as
 * one map keyed by InsightType. The getter is composable, so it can only be read from composable
 * code, and it builds a new map on every read from the current theme colours and string resources.
 * Icons and colours repeat across entries: TWEET and SALES_SPIN share an icon, and amber is used
 * three times. Only the label tells entries apart, so callers should not use icon or colour to
 * identify a type.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.insight_action_items
import zentetro.composeapp.generated.resources.insight_blog_post
import zentetro.composeapp.generated.resources.insight_email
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
import org.jetbrains.compose.resources.stringResource

/**
 * Each Triple is ordered icon, colour, label, so callers take them by position with first, second
 * and third. A type with no entry here gives null from get, so lookups need a fallback or a
 * non-null assertion. Because mapOf keeps insertion order, iterating the map yields its sixteen
 * entries in the order written below. If a key were ever listed twice, the later pair would
 * silently replace the earlier one.
 */
val insightsMapping: Map<InsightType, Triple<ImageVector, Color, String>>
    /**
     * Marking the getter composable is what allows LocalCustomColors and stringResource to be read
     * inside it. It also means each access runs during composition, so the colours follow a theme
     * change and the labels follow a locale change without any caching.
     */
    @Composable
    get() {
    // Reads the colour palette once per access, and every entry below picks its colour from it, so
    // all entries come from the same theme.
    val customColors = LocalCustomColors.current
    // Every stringResource call below runs on each access, whichever entry the caller actually
    // needs.
    return mapOf(
        InsightType.SUMMARY to Triple(
            AppIcons.summarizeFilled.material,
            customColors.blue,
            stringResource(Res.string.insight_summary)
        ),
        InsightType.KEY_POINTS to Triple(
            AppIcons.highlight.material,
            customColors.amber,
            stringResource(Res.string.insight_key_points)
        ),
        InsightType.OFFER_TIPS to Triple(
            AppIcons.lightbulbFilled.material,
            customColors.peach,
            stringResource(Res.string.insight_offer_tips)
        ),
        InsightType.MAKE_NOTES to Triple(
            AppIcons.note.material,
            customColors.amber,
            stringResource(Res.string.insight_make_notes)
        ),
        InsightType.ACTION_ITEMS to Triple(
            AppIcons.checklist.material,
            customColors.green,
            stringResource(Res.string.insight_action_items)
        ),
        InsightType.MEETING_REPORT to Triple(
            AppIcons.descriptionFilled.material,
            customColors.lightBlue,
            stringResource(Res.string.insight_meeting_report)
        ),
        InsightType.TRANSLATE to Triple(
            AppIcons.translateFilled.material,
            customColors.cyan,
            stringResource(Res.string.insight_translate)
        ),
        InsightType.TWEET to Triple(
            AppIcons.sendFilled.material,
            customColors.teal,
            stringResource(Res.string.insight_tweet)
        ),
        InsightType.LINKEDIN_POST to Triple(
            AppIcons.work.material,
            customColors.indigo,
            stringResource(Res.string.insight_linkedin_post)
        ),
        InsightType.BLOG_POST to Triple(
            AppIcons.article.material,
            customColors.purple,
            stringResource(Res.string.insight_blog_post)
        ),
        InsightType.EMAIL to Triple(
            AppIcons.emailFilled.material,
            customColors.magenta,
            stringResource(Res.string.insight_email)
        ),
        InsightType.SENTIMENT to Triple(
            AppIcons.mood.material,
            customColors.lime,
            stringResource(Res.string.insight_sentiment)
        ),
        InsightType.SHOPPING_LIST to Triple(
            AppIcons.shoppingCart.material,
            customColors.indigo,
            stringResource(Res.string.insight_shopping_list)
        ),
        InsightType.SALES_MEDDIC to Triple(
            AppIcons.trendingUpFilled.material,
            customColors.green,
            stringResource(Res.string.insight_sales_meddic)
        ),
        InsightType.SALES_SPIN to Triple(
            AppIcons.sendFilled.material,
            customColors.blue,
            stringResource(Res.string.insight_sales_spin)
        ),
        InsightType.SALES_BANT to Triple(
            AppIcons.assessment.material,
            customColors.amber,
            stringResource(Res.string.insight_sales_bant)
        ),
    )
}
