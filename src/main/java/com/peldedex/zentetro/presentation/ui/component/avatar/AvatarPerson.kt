package com.peldedex.zentetro.presentation.ui.component.avatar

/**
 * The view-model form of a person / speaker shown as an avatar.
 *
 * The [kind] defaults to [AvatarKind.PERSON].
 */
data class AvatarPerson(val name: String, val kind: AvatarKind = AvatarKind.PERSON)
