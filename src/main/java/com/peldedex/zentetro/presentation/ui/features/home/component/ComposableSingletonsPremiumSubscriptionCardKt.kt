/*
 * Draws a promotional card: a rounded gradient strip with a bold sale title and a markdown-styled
 * description on the left, and a looping diamond animation on the right. The object holds two
 * composable lambdas. The first renders PremiumSubscriptionCard with an empty callback. The second
 * is a ColumnScope body that lays out the strip itself and loads its animation from a bundled
 * .lottie file.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldedex.zentetro.presentation.ui.component.MarkdownAnnotatedText
import io.github.alexzhirkevich.compottie.DotLottie
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.home_sub_card_description
import zentetro.composeapp.generated.resources.home_sub_card_premium_sale
import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletonsPremiumSubscriptionCardKt {
  /**
   * The only argument is an empty lambda, so invoking that callback does nothing here.
   */
  internal val `lambda$1986715510`: @Composable () -> Unit = { 
    PremiumSubscriptionCard({ })
  }

  /**
   * Modifier order matters: clip comes before background so the gradient follows the 12.dp
   * corners, and padding comes after background so the gradient also fills the 16.dp inset.
   */
  internal val `lambda$1375825333`: @Composable ColumnScope.() -> Unit = { 
    Row(
      modifier = Modifier.fillMaxWidth().clip(shape =
          RoundedCornerShape(12.dp)).background(
          brush = Brush.Companion.horizontalGradient(colors = listOf(Color(
          0xFF4A90E2), Color(0xFF9B59B6)))).padding(all = 16.dp),
      verticalAlignment = Alignment.Companion.CenterVertically,
      horizontalArrangement = Arrangement.Start,
    ) { 
      // Weight 1f gives the text column only the width left after the 32.dp spacer and the 75.dp
      // image, so long text wraps instead of pushing the animation off the row.
      Column(
        modifier = Modifier.weight(weight = 1.0f),
        horizontalAlignment = Alignment.Companion.Start,
        verticalArrangement = Arrangement.Top,
      ) { 
        Text(
          text = stringResource(Res.string.home_sub_card_premium_sale),
          fontWeight = FontWeight.Companion.ExtraBold,
          color = Color.Companion.White,
          style = MaterialTheme.typography.titleLarge,
        )
        Spacer(modifier = Modifier.width(width = 6.dp))
        // Zero content padding and an 18.sp line height keep the description directly under the
        // title.
        MarkdownAnnotatedText(
          text = stringResource(Res.string.home_sub_card_description),
          color = Color.Companion.White,
          style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 18.sp),
          contentPadding = PaddingValues(0.dp),
        )
      }
      Spacer(modifier = Modifier.width(width = 32.dp))
      // The suspend lambda reads the bundled file's bytes and parses them as a DotLottie archive;
      // the delegated state lets the painter pick up the composition once loading finishes.
      val composition by rememberLottieComposition { 
        LottieCompositionSpec.DotLottie(
            Res.readBytes("files/diamond_rotation.lottie"))
      }
      // With Int.MAX_VALUE iterations the diamond keeps repeating for as long as the card stays on
      // screen.
      val painter = rememberLottiePainter(
        composition = composition,
        iterations = Int.MAX_VALUE,
      )
      // Fit scales the animation into the fixed 75.dp box and keeps its aspect ratio.
      Image(
        modifier = Modifier.size(size = 75.dp),
        painter = painter,
        contentDescription = "Lottie animation",
        contentScale = ContentScale.Companion.Fit,
      )
    }
  }
}
