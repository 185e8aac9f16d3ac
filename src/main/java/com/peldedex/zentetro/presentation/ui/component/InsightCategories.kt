/*
 * Groups insight types into labelled categories and maps each type to its localized description
 * text. insightCategories supplies six InsightCategory values, each with a string id, a label
 * resource and an ordered list of types. insightDescription resolves the text for one type through
 * stringResource, so it can only be called from composable code. The when in insightDescription is
 * an expression with no else branch, so the compiler rejects any new InsightType entry until it
 * gets a branch. Listing that entry in a category is a separate manual step.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable

import com.peldedex.zentetro.domain.model.InsightType

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.insight_summary
import zentetro.composeapp.generated.resources.tab_sales
import zentetro.composeapp.generated.resources.tab_writing
import zentetro.composeapp.generated.resources.tab_productivity
import zentetro.composeapp.generated.resources.tab_analysis
import zentetro.composeapp.generated.resources.tab_translation
import zentetro.composeapp.generated.resources.insight_description_summary
import zentetro.composeapp.generated.resources.insight_description_key_points
import zentetro.composeapp.generated.resources.insight_description_action_items
import zentetro.composeapp.generated.resources.insight_description_meeting_report
import zentetro.composeapp.generated.resources.insight_description_blog_post
import zentetro.composeapp.generated.resources.insight_description_linkedin_post
import zentetro.composeapp.generated.resources.insight_description_tweet
import zentetro.composeapp.generated.resources.insight_description_email
import zentetro.composeapp.generated.resources.insight_description_notes
import zentetro.composeapp.generated.resources.insight_description_tips
import zentetro.composeapp.generated.resources.insight_description_shopping_list
import zentetro.composeapp.generated.resources.insight_description_sentiment
import zentetro.composeapp.generated.resources.insight_description_translate
import zentetro.composeapp.generated.resources.insight_description_sales_meddic
import zentetro.composeapp.generated.resources.insight_description_sales_spin
import zentetro.composeapp.generated.resources.insight_description_sales_bant

import org.jetbrains.compose.resources.stringResource

/**
 * This is a getter, so every read builds a new list with new InsightCategory objects. Because data
 * class equality is structural, each read compares equal to the last. The meeting category takes
 * its label from insight_summary, while the other five use tab_ strings. Within each category the
 * types keep the order given here.
 */
val insightCategories: List<InsightCategory> get() = listOf(
    InsightCategory("meeting", Res.string.insight_summary, listOf(InsightType.SUMMARY, InsightType.KEY_POINTS, InsightType.ACTION_ITEMS, InsightType.MEETING_REPORT)),
    InsightCategory("sales", Res.string.tab_sales, listOf(InsightType.SALES_MEDDIC, InsightType.SALES_SPIN, InsightType.SALES_BANT)),
    InsightCategory("writing", Res.string.tab_writing, listOf(InsightType.BLOG_POST, InsightType.LINKEDIN_POST, InsightType.TWEET, InsightType.EMAIL)),
    InsightCategory("productivity", Res.string.tab_productivity, listOf(InsightType.MAKE_NOTES, InsightType.OFFER_TIPS, InsightType.SHOPPING_LIST)),
    InsightCategory("analysis", Res.string.tab_analysis, listOf(InsightType.SENTIMENT)),
    InsightCategory("translation", Res.string.tab_translation, listOf(InsightType.TRANSLATE))
)

/**
 * Must be called during composition, since stringResource reads the current locale from the
 * composition.
 */
@Composable
fun insightDescription(insightType: InsightType): String = stringResource(
    when (insightType) {
        InsightType.SUMMARY -> Res.string.insight_description_summary
        InsightType.KEY_POINTS -> Res.string.insight_description_key_points
        InsightType.ACTION_ITEMS -> Res.string.insight_description_action_items
        InsightType.MEETING_REPORT -> Res.string.insight_description_meeting_report
        InsightType.BLOG_POST -> Res.string.insight_description_blog_post
        InsightType.LINKEDIN_POST -> Res.string.insight_description_linkedin_post
        InsightType.TWEET -> Res.string.insight_description_tweet
        InsightType.EMAIL -> Res.string.insight_description_email
        // Here the resource names differ from the enum names: MAKE_NOTES maps to
        // insight_description_notes and OFFER_TIPS maps to insight_description_tips.
        InsightType.MAKE_NOTES -> Res.string.insight_description_notes
        InsightType.OFFER_TIPS -> Res.string.insight_description_tips
        InsightType.SHOPPING_LIST -> Res.string.insight_description_shopping_list
        InsightType.SENTIMENT -> Res.string.insight_description_sentiment
        InsightType.TRANSLATE -> Res.string.insight_description_translate
        // The three sales entries appear last in this when, but their order here has no effect on
        // the category order above.
        InsightType.SALES_MEDDIC -> Res.string.insight_description_sales_meddic
        InsightType.SALES_SPIN -> Res.string.insight_description_sales_spin
        InsightType.SALES_BANT -> Res.string.insight_description_sales_bant
    }
)
