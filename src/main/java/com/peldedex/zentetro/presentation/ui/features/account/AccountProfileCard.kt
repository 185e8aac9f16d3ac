package com.peldedex.zentetro.presentation.ui.features.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.ImageUrl
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarKind
import com.peldedex.zentetro.presentation.ui.component.avatar.PersonAvatar
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard

/**
 * The account screen's header card: avatar (the remote picture when there is one, else the
 * name's initial), name and email; tapping it opens the profile.
 */
@Composable
fun AccountProfileCard(
    displayName: String,
    email: String,
    avatarUrl: String?,
    onClick: () -> Unit,
) {
    SectionCard(modifier = Modifier.clip(MaterialTheme.shapes.medium).clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (avatarUrl.isNullOrBlank()) {
                PersonAvatar(name = displayName, kind = AvatarKind.SELF, size = 48.dp)
            } else {
                ImageUrl(
                    url = avatarUrl,
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = displayName, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = email,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Icon(
                imageVector = AppIcons.ChevronRight.material,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
