package com.peldedex.zentetro.presentation.ui.component.avatar

/**
 * The recognised kind of an [AvatarPerson].
 */
enum class AvatarKind {
  /** A normal named person; the default kind. */
  PERSON,

  /** The special "self" person. */
  SELF,

  /** An unnamed speaker. */
  UNNAMED,
}
