/*
 * Catalogues the app's icons as constant AppIcon values held by one object. Each value pairs a
 * name string, a dotted symbol name, a lambda returning a Material icon and an integer code;
 * fourteen entries pass null for the code. Because each Material icon is passed as a lambda, its
 * Icons property is read only when that lambda runs, not when the object is initialised. The `all`
 * list gathers the 198 entries lazily. The lowercase getters at the end re-expose existing entries
 * under further names without creating new AppIcon instances. Nothing here is mutable, so reads
 * can happen in any order.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Note
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.automirrored.outlined.FormatAlignLeft
import androidx.compose.material.icons.automirrored.outlined.FormatAlignRight
import androidx.compose.material.icons.automirrored.outlined.FormatListBulleted
import androidx.compose.material.icons.automirrored.outlined.Label
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.Help
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.GetApp
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Mood
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PauseCircleFilled
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FormatAlignCenter
import androidx.compose.material.icons.outlined.FormatBold
import androidx.compose.material.icons.outlined.FormatItalic
import androidx.compose.material.icons.outlined.FormatListNumbered
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.FormatStrikethrough
import androidx.compose.material.icons.outlined.FormatUnderlined
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.TextDecrease
import androidx.compose.material.icons.outlined.TextIncrease
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material.icons.rounded.AccessTime
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowBackIosNew
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Business
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.CopyAll
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Feedback
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.GeneratingTokens
import androidx.compose.material.icons.rounded.GetApp
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.NorthEast
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonOff
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material.icons.rounded.Summarize
import androidx.compose.material.icons.rounded.SwipeDown
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material.icons.rounded.Timeline
import androidx.compose.material.icons.rounded.Today
import androidx.compose.material.icons.rounded.ToggleOn
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material.icons.rounded.Widgets
import androidx.compose.material.icons.rounded.WorkspacePremium

/**
 * SF Symbol to Material Icons mapping.
 * Symbol names follow SF Symbols naming convention for easy reference.
 */
internal object AppIcons {
    
    /**
     * Shares symbol "trash" and code 0xF4C4 with DeleteFilled, DeleteOutlined, DeleteSweepOutlined
     * and DeleteSweepRounded. The symbol side is identical for all five, so only the Material
     * glyph tells them apart. The delete getter near the end returns this Rounded one.
     */
    val Delete = AppIcon(
        name = "Delete",
        symbolName = "trash",
        materialIcon = { Icons.Rounded.Delete },
        sfSymbolCode = 0xF4C4
    )
    
    /**
     * Draws the horizontal Icons.Rounded.MoreHoriz, while MoreVert below draws a vertical glyph.
     * The two also carry different symbol names and codes, so they are separate icons rather than
     * style variants of one.
     */
    val More = AppIcon(
        name = "More",
        symbolName = "ellipsis.circle",
        materialIcon = { Icons.Rounded.MoreHoriz },
        sfSymbolCode = 0xF647
    )
    
    /**
     * Carries the same "ellipsis" symbol and 0xF46A code as MoreVertRounded. This one takes the
     * Filled glyph and that one the Rounded glyph; the moreVert and moreVertRounded getters keep
     * the two reachable separately.
     */
    val MoreVert = AppIcon(
        name = "MoreVert",
        symbolName = "ellipsis",
        materialIcon = { Icons.Filled.MoreVert },
        sfSymbolCode = 0xF46A
    )
    
    /**
     * Rounded member of the "square.and.arrow.up" group described above FileUpload. ShareFilled
     * and ShareOutlined differ from it only in which Material style set supplies the glyph.
     */
    val Share = AppIcon(
        name = "Share",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Rounded.Share },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * Draws Icons.Rounded.FolderOpen rather than Icons.Rounded.Folder. FolderRounded draws the
     * closed folder, and both share symbol "folder" and code 0xF434 with FolderOutlined, so the
     * folder, folderRounded and folderOutlined getters yield three different glyphs.
     */
    val Folder = AppIcon(
        name = "Folder",
        symbolName = "folder",
        materialIcon = { Icons.Rounded.FolderOpen },
        sfSymbolCode = 0xF434
    )
    
    /**
     * Pencil group: Edit (Rounded), EditFilled and EditOutlined all carry symbol "pencil" and code
     * 0xF37E, and each has its own lowercase getter.
     */
    val Edit = AppIcon(
        name = "Edit",
        symbolName = "pencil",
        materialIcon = { Icons.Rounded.Edit },
        sfSymbolCode = 0xF37E
    )
    
    /**
     * Compose and Notes draw the same Icons.Rounded.EditNote glyph but differ in symbol name and
     * code. Code that reads only the Material side cannot tell the two entries apart.
     */
    val Compose = AppIcon(
        name = "Compose",
        symbolName = "square.and.pencil",
        materialIcon = { Icons.Rounded.EditNote },
        sfSymbolCode = 0xF417
    )
    
    /**
     * Carries "doc.text" and 0xF638 like Article, DescriptionFilled, DescriptionOutlined and
     * DescriptionRounded, while its glyph is the one Compose uses, so it belongs to two different
     * overlap groups.
     */
    val Notes = AppIcon(
        name = "Notes",
        symbolName = "doc.text",
        materialIcon = { Icons.Rounded.EditNote },
        sfSymbolCode = 0xF638
    )
    
    /**
     * Shares "doc.on.doc" and 0xF634 with CopyAll. Copy draws ContentCopy and CopyAll draws the
     * CopyAll glyph; the copy and copyAll getters pick between them.
     */
    val Copy = AppIcon(
        name = "Copy",
        symbolName = "doc.on.doc",
        materialIcon = { Icons.Rounded.ContentCopy },
        sfSymbolCode = 0xF634
    )
    
    /**
     * Rounded member of the "xmark" trio with CloseFilled and CloseOutlined. Both the close getter
     * and the CloseLarge getter further down return this same instance, so `close === CloseLarge`
     * holds.
     */
    val Close = AppIcon(
        name = "Close",
        symbolName = "xmark",
        materialIcon = { Icons.Rounded.Close },
        sfSymbolCode = 0xF404
    )
    
    /**
     * Uses an AutoMirrored icon, which Compose flips horizontally in right-to-left layouts.
     * ArrowBackFilled and ArrowBackIosNew carry the same "chevron.backward" symbol and 0xF3D2
     * code.
     */
    val Back = AppIcon(
        name = "Back",
        symbolName = "chevron.backward",
        materialIcon = { Icons.AutoMirrored.Rounded.ArrowBack },
        sfSymbolCode = 0xF3D2
    )
    
    /**
     * Paired with SearchOutlined under "magnifyingglass" and 0xF4A5. The search getter returns
     * this Rounded entry and searchOutlined returns the other.
     */
    val Search = AppIcon(
        name = "Search",
        symbolName = "magnifyingglass",
        materialIcon = { Icons.Rounded.Search },
        sfSymbolCode = 0xF4A5
    )
    
    /**
     * One of three microphone entries (Mic, MicFilled, MicOutlined) that share "mic" and 0xF460.
     * The mic getter returns this Rounded one.
     */
    val Mic = AppIcon(
        name = "Mic",
        symbolName = "mic",
        materialIcon = { Icons.Rounded.Mic },
        sfSymbolCode = 0xF460
    )
    
    /**
     * Rounded plus sign. AddFilled and AddOutlined supply the Filled and Outlined glyphs under the
     * same "plus" symbol and 0xF489 code.
     */
    val Add = AppIcon(
        name = "Add",
        symbolName = "plus",
        materialIcon = { Icons.Rounded.Add },
        sfSymbolCode = 0xF489
    )
    
    /**
     * Draws FileDownload. It is the first of the four "square.and.arrow.down" entries listed in
     * the comment above GetAppFilled, and no lowercase getter points to it.
     */
    val Import = AppIcon(
        name = "Import",
        symbolName = "square.and.arrow.down",
        materialIcon = { Icons.Rounded.FileDownload },
        sfSymbolCode = 0xF7F9
    )
    
    /**
     * ThumbUp and ThumbUpOutlined share "hand.thumbsup" and 0xF6B7 and differ only in the Rounded
     * versus Outlined glyph.
     */
    val ThumbUp = AppIcon(
        name = "ThumbUp",
        symbolName = "hand.thumbsup",
        materialIcon = { Icons.Rounded.ThumbUp },
        sfSymbolCode = 0xF6B7
    )
    
    /**
     * Counterpart of ThumbUp for "hand.thumbsdown", paired with ThumbDownOutlined under code
     * 0xF6B5.
     */
    val ThumbDown = AppIcon(
        name = "ThumbDown",
        symbolName = "hand.thumbsdown",
        materialIcon = { Icons.Rounded.ThumbDown },
        sfSymbolCode = 0xF6B5
    )
    
    /**
     * Shares "arrow.clockwise" and 0xF49A with RefreshOutlined. The retry getter near the end also
     * returns this entry, so a screen that asks for retry gets an AppIcon whose name string is
     * "Refresh".
     */
    val Refresh = AppIcon(
        name = "Refresh",
        symbolName = "arrow.clockwise",
        materialIcon = { Icons.Rounded.Refresh },
        sfSymbolCode = 0xF49A
    )
    
    /**
     * Draws TextFields. FormatSize, TextDecrease and TextIncrease carry the same "textformat.size"
     * symbol and 0xF861 code, so the symbol side does not separate growing text from shrinking it.
     */
    val TextSize = AppIcon(
        name = "TextSize",
        symbolName = "textformat.size",
        materialIcon = { Icons.Rounded.TextFields },
        sfSymbolCode = 0xF861
    )
    
    /**
     * Rounded checkmark; CheckFilled has the same symbol and code. Its lowercase getter `check` is
     * the JVM name clash that the comment above the getters describes.
     */
    val Check = AppIcon(
        name = "Check",
        symbolName = "checkmark",
        materialIcon = { Icons.Rounded.Check },
        sfSymbolCode = 0xF3FD
    )
    
    /**
     * Shares "chevron.down" and 0xF5D5 with KeyboardArrowDownFilled. The expandMore getter returns
     * that Filled entry, not this one, while chevronDown returns this one.
     */
    val ChevronDown = AppIcon(
        name = "ChevronDown",
        symbolName = "chevron.down",
        materialIcon = { Icons.Rounded.KeyboardArrowDown },
        sfSymbolCode = 0xF5D5
    )
    
    /**
     * Symbol "person.2" and code 0xF740 are shared with PeopleOutlined and Group. Those draw the
     * outlined People glyph and the rounded Group glyph respectively.
     */
    val People = AppIcon(
        name = "People",
        symbolName = "person.2",
        materialIcon = { Icons.Rounded.People },
        sfSymbolCode = 0xF740
    )
    
    /**
     * Draws Groups under "person.3". GroupsOutlined carries the same symbol and code 0xF47B; the
     * team and groupsOutlined getters reach the two.
     */
    val Team = AppIcon(
        name = "Team",
        symbolName = "person.3",
        materialIcon = { Icons.Rounded.Groups },
        sfSymbolCode = 0xF47B
    )
    
    /**
     * Link, LinkOutlined and LinkOff all carry "link" and 0xF6E5, so only the Material glyph shows
     * whether a link is on or off.
     */
    val Link = AppIcon(
        name = "Link",
        symbolName = "link",
        materialIcon = { Icons.Rounded.Link },
        sfSymbolCode = 0xF6E5
    )
    
    /**
     * AutoMirrored rounded sort glyph. SortOutlined has the outlined AutoMirrored one, both under
     * "arrow.up.arrow.down" and 0xF51F.
     */
    val Sort = AppIcon(
        name = "Sort",
        symbolName = "arrow.up.arrow.down",
        materialIcon = { Icons.AutoMirrored.Rounded.Sort },
        sfSymbolCode = 0xF51F
    )
    
    /**
     * Filled counterpart of Back with the same symbol and code, drawn from the AutoMirrored Filled
     * set.
     */
    val ArrowBackFilled = AppIcon(
        name = "ArrowBackFilled",
        symbolName = "chevron.backward",
        materialIcon = { Icons.AutoMirrored.Filled.ArrowBack },
        sfSymbolCode = 0xF3D2
    )
    
    /**
     * Shares "arrow.right" and 0xF50A with ArrowForwardRounded. Both Material glyphs come from
     * AutoMirrored sets, so both point the other way in right-to-left layouts.
     */
    val ArrowForwardFilled = AppIcon(
        name = "ArrowForwardFilled",
        symbolName = "arrow.right",
        materialIcon = { Icons.AutoMirrored.Filled.ArrowForward },
        sfSymbolCode = 0xF50A
    )
    
    /**
     * Another of the "doc.text" / 0xF638 entries; its glyph is the AutoMirrored Filled Article
     * icon, reached by the article getter.
     */
    val Article = AppIcon(
        name = "Article",
        symbolName = "doc.text",
        materialIcon = { Icons.AutoMirrored.Filled.Article },
        sfSymbolCode = 0xF638
    )
    
    /**
     * Shares "chevron.right" and 0xF3D3 with ChevronRight. This glyph is AutoMirrored, whereas
     * ChevronRight takes Icons.Outlined.ChevronRight from the plain Outlined set.
     */
    val KeyboardArrowRight = AppIcon(
        name = "KeyboardArrowRight",
        symbolName = "chevron.right",
        materialIcon = { Icons.AutoMirrored.Filled.KeyboardArrowRight },
        sfSymbolCode = 0xF3D3
    )
    
    /**
     * Carries "doc.plaintext" and 0xF636, apart from the "doc.text" entries, and draws the
     * AutoMirrored Note glyph.
     */
    val Note = AppIcon(
        name = "Note",
        symbolName = "doc.plaintext",
        materialIcon = { Icons.AutoMirrored.Filled.Note },
        sfSymbolCode = 0xF636
    )
    
    /**
     * SendFilled and SendRounded share "paperplane.fill" and 0xF734. The sendFilled getter returns
     * this one; no lowercase getter returns SendRounded.
     */
    val SendFilled = AppIcon(
        name = "SendFilled",
        symbolName = "paperplane.fill",
        materialIcon = { Icons.AutoMirrored.Filled.Send },
        sfSymbolCode = 0xF734
    )
    
    /**
     * Paired with TrendingUpRounded under "chart.line.uptrend.xyaxis" and 0xF534; this glyph comes
     * from the AutoMirrored Filled set.
     */
    val TrendingUpFilled = AppIcon(
        name = "TrendingUpFilled",
        symbolName = "chart.line.uptrend.xyaxis",
        materialIcon = { Icons.AutoMirrored.Filled.TrendingUp },
        sfSymbolCode = 0xF534
    )
    
    /**
     * Same "bubble.left" symbol and 0xF5A3 code as ChatBubbleOutline. ChatBubble uses the ".fill"
     * symbol with code 0xF5A6 instead.
     */
    val Chat = AppIcon(
        name = "Chat",
        symbolName = "bubble.left",
        materialIcon = { Icons.AutoMirrored.Outlined.Chat },
        sfSymbolCode = 0xF5A3
    )
    
    /**
     * Shares "text.alignleft" and 0xF84B with SummarizeFilled and SummarizeRounded, so those
     * summary icons reuse the left-align symbol and code.
     */
    val FormatAlignLeft = AppIcon(
        name = "FormatAlignLeft",
        symbolName = "text.alignleft",
        materialIcon = { Icons.AutoMirrored.Outlined.FormatAlignLeft },
        sfSymbolCode = 0xF84B
    )
    
    /**
     * Right-align symbol with its own code 0xF84C. Its AutoMirrored glyph is flipped in
     * right-to-left layouts, while the symbol name stays "text.alignright".
     */
    val FormatAlignRight = AppIcon(
        name = "FormatAlignRight",
        symbolName = "text.alignright",
        materialIcon = { Icons.AutoMirrored.Outlined.FormatAlignRight },
        sfSymbolCode = 0xF84C
    )
    
    /**
     * Bulleted list under "list.bullet" and 0xF6E8. FormatListNumbered carries "list.number" with
     * a different code.
     */
    val FormatListBulleted = AppIcon(
        name = "FormatListBulleted",
        symbolName = "list.bullet",
        materialIcon = { Icons.AutoMirrored.Outlined.FormatListBulleted },
        sfSymbolCode = 0xF6E8
    )
    
    /**
     * Maps the AutoMirrored outlined Label glyph to "tag" with code 0xF48C; no other entry uses
     * that symbol name.
     */
    val Label = AppIcon(
        name = "Label",
        symbolName = "tag",
        materialIcon = { Icons.AutoMirrored.Outlined.Label },
        sfSymbolCode = 0xF48C
    )
    
    /**
     * Outlined twin of Sort with the same symbol and code, reached by the sortOutlined getter.
     */
    val SortOutlined = AppIcon(
        name = "SortOutlined",
        symbolName = "arrow.up.arrow.down",
        materialIcon = { Icons.AutoMirrored.Outlined.Sort },
        sfSymbolCode = 0xF51F
    )
    
    /**
     * One of fourteen entries that pass null for sfSymbolCode, so it offers a symbol name but no
     * code. The volumeUp getter returns it.
     */
    val VolumeUp = AppIcon(
        name = "VolumeUp",
        symbolName = "speaker.wave.2",
        materialIcon = { Icons.AutoMirrored.Outlined.VolumeUp },
        sfSymbolCode = null
    )
    
    /**
     * Rounded AutoMirrored forward arrow with the same symbol and code as ArrowForwardFilled; the
     * arrowForwardRounded getter keeps the two apart.
     */
    val ArrowForwardRounded = AppIcon(
        name = "ArrowForwardRounded",
        symbolName = "arrow.right",
        materialIcon = { Icons.AutoMirrored.Rounded.ArrowForward },
        sfSymbolCode = 0xF50A
    )
    
    /**
     * Shares "questionmark.circle" with Quiz, and both pass a null code, so they match on every
     * symbol-side field.
     */
    val Help = AppIcon(
        name = "Help",
        symbolName = "questionmark.circle",
        materialIcon = { Icons.AutoMirrored.Rounded.Help },
        sfSymbolCode = null
    )
    
    /**
     * AutoMirrored Logout glyph with symbol "rectangle.portrait.and.arrow.right" and code 0xF512;
     * the logout getter returns it.
     */
    val Logout = AppIcon(
        name = "Logout",
        symbolName = "rectangle.portrait.and.arrow.right",
        materialIcon = { Icons.AutoMirrored.Rounded.Logout },
        sfSymbolCode = 0xF512
    )
    
    /**
     * Rounded counterpart of SendFilled with identical symbol and code, reachable only through
     * this property.
     */
    val SendRounded = AppIcon(
        name = "SendRounded",
        symbolName = "paperplane.fill",
        materialIcon = { Icons.AutoMirrored.Rounded.Send },
        sfSymbolCode = 0xF734
    )
    
    /**
     * Filled plus under the shared "plus" symbol and 0xF489; the addFilled getter returns it.
     */
    val AddFilled = AppIcon(
        name = "AddFilled",
        symbolName = "plus",
        materialIcon = { Icons.Filled.Add },
        sfSymbolCode = 0xF489
    )
    
    /**
     * Analytics and Assessment carry "chart.bar" and 0xF5C5 but draw different Filled glyphs.
     */
    val Analytics = AppIcon(
        name = "Analytics",
        symbolName = "chart.bar",
        materialIcon = { Icons.Filled.Analytics },
        sfSymbolCode = 0xF5C5
    )
    
    /**
     * Second "chart.bar" entry. Its assessment getter is separate from analytics, so each spelling
     * still reaches its own glyph.
     */
    val Assessment = AppIcon(
        name = "Assessment",
        symbolName = "chart.bar",
        materialIcon = { Icons.Filled.Assessment },
        sfSymbolCode = 0xF5C5
    )
    
    /**
     * One of four "waveform" entries sharing 0xF894, together with GraphicEqFilled,
     * GraphicEqRounded and RecordVoiceOver.
     */
    val AudioFile = AppIcon(
        name = "AudioFile",
        symbolName = "waveform",
        materialIcon = { Icons.Filled.AudioFile },
        sfSymbolCode = 0xF894
    )
    
    /**
     * One of four "sparkles" / 0xF7E8 entries, with AutoAwesomeOutlined, AutoAwesomeRounded and
     * GeneratingTokens. The snake-case auto_awesome getter returns this Filled one.
     */
    val AutoAwesomeFilled = AppIcon(
        name = "AutoAwesomeFilled",
        symbolName = "sparkles",
        materialIcon = { Icons.Filled.AutoAwesome },
        sfSymbolCode = 0xF7E8
    )
    
    /**
     * Autorenew and Sync share "arrow.2.circlepath" and 0xF4E3 while drawing different Filled
     * glyphs.
     */
    val Autorenew = AppIcon(
        name = "Autorenew",
        symbolName = "arrow.2.circlepath",
        materialIcon = { Icons.Filled.Autorenew },
        sfSymbolCode = 0xF4E3
    )
    
    /**
     * Filled checkmark with the same symbol and code as Check; reached by checkFilled.
     */
    val CheckFilled = AppIcon(
        name = "CheckFilled",
        symbolName = "checkmark",
        materialIcon = { Icons.Filled.Check },
        sfSymbolCode = 0xF3FD
    )
    
    /**
     * Passes a null code, so the symbol name is the only symbol-side data for this glyph.
     */
    val Checklist = AppIcon(
        name = "Checklist",
        symbolName = "checklist",
        materialIcon = { Icons.Filled.Checklist },
        sfSymbolCode = null
    )
    
    /**
     * CircleFilled and CircleOutlined share "circle" and 0xF401. The Outlined glyph is hollow
     * while the symbol side stays the same for both.
     */
    val CircleFilled = AppIcon(
        name = "CircleFilled",
        symbolName = "circle",
        materialIcon = { Icons.Filled.Circle },
        sfSymbolCode = 0xF401
    )
    
    /**
     * Filled member of the "xmark" trio; closeFilled returns it, whereas close returns the Rounded
     * Close.
     */
    val CloseFilled = AppIcon(
        name = "CloseFilled",
        symbolName = "xmark",
        materialIcon = { Icons.Filled.Close },
        sfSymbolCode = 0xF404
    )
    
    /**
     * Filled member of the five "trash" entries, with no lowercase getter of its own.
     */
    val DeleteFilled = AppIcon(
        name = "DeleteFilled",
        symbolName = "trash",
        materialIcon = { Icons.Filled.Delete },
        sfSymbolCode = 0xF4C4
    )
    
    /**
     * Filled Description glyph under "doc.text" and 0xF638; the descriptionFilled getter returns
     * it.
     */
    val DescriptionFilled = AppIcon(
        name = "DescriptionFilled",
        symbolName = "doc.text",
        materialIcon = { Icons.Filled.Description },
        sfSymbolCode = 0xF638
    )
    
    /**
     * Uses "arrow.down.circle" with 0xF4EB, apart from the "square.and.arrow.down" group that
     * Import and the GetApp entries share.
     */
    val Download = AppIcon(
        name = "Download",
        symbolName = "arrow.down.circle",
        materialIcon = { Icons.Filled.Download },
        sfSymbolCode = 0xF4EB
    )
    
    /**
     * Filled pencil; editFilled returns it, edit returns the Rounded Edit.
     */
    val EditFilled = AppIcon(
        name = "EditFilled",
        symbolName = "pencil",
        materialIcon = { Icons.Filled.Edit },
        sfSymbolCode = 0xF37E
    )
    
    /**
     * Envelope group: EmailFilled, EmailOutlined and EmailRounded share "envelope" and 0xF422.
     */
    val EmailFilled = AppIcon(
        name = "EmailFilled",
        symbolName = "envelope",
        materialIcon = { Icons.Filled.Email },
        sfSymbolCode = 0xF422
    )
    
    /**
     * Uses the ".fill" circle symbol with code 0xF659, while ErrorOutlineFilled uses the plain
     * circle with 0xF658. Its getter `error` needs its own JVM name for the same reason as
     * `check`.
     */
    val Error = AppIcon(
        name = "Error",
        symbolName = "exclamationmark.circle.fill",
        materialIcon = { Icons.Filled.Error },
        sfSymbolCode = 0xF659
    )
    
    /**
     * Shares "exclamationmark.circle" and 0xF658 with ErrorOutlineRounded; only the
     * errorOutlineRounded getter exists for the pair.
     */
    val ErrorOutlineFilled = AppIcon(
        name = "ErrorOutlineFilled",
        symbolName = "exclamationmark.circle",
        materialIcon = { Icons.Filled.ErrorOutline },
        sfSymbolCode = 0xF658
    )
    
    /**
     * Maps FileOpen to "doc" and 0xF62D, a symbol not shared with the "doc.text" or
     * "doc.plaintext" entries.
     */
    val FileOpen = AppIcon(
        name = "FileOpen",
        symbolName = "doc",
        materialIcon = { Icons.Filled.FileOpen },
        sfSymbolCode = 0xF62D
    )
    
    /**
     * Four entries carry "square.and.arrow.down" with one code: `Import`, `GetAppFilled`,
     * `SaveAlt` and `GetAppRounded`. Several different Material glyphs therefore map to
     * the same symbol.
     */
    val GetAppFilled = AppIcon(
        name = "GetAppFilled",
        symbolName = "square.and.arrow.down",
        materialIcon = { Icons.Filled.GetApp },
        sfSymbolCode = 0xF7F9
    )
    
    /**
     * Filled GraphicEq under the shared "waveform" code; graphicEqFilled returns it.
     */
    val GraphicEqFilled = AppIcon(
        name = "GraphicEqFilled",
        symbolName = "waveform",
        materialIcon = { Icons.Filled.GraphicEq },
        sfSymbolCode = 0xF894
    )
    
    /**
     * Passes a null code for "highlighter"; the highlight getter returns it.
     */
    val Highlight = AppIcon(
        name = "Highlight",
        symbolName = "highlighter",
        materialIcon = { Icons.Filled.Highlight },
        sfSymbolCode = null
    )
    
    /**
     * InfoFilled and InfoOutlined share "info.circle" and 0xF44C.
     */
    val InfoFilled = AppIcon(
        name = "InfoFilled",
        symbolName = "info.circle",
        materialIcon = { Icons.Filled.Info },
        sfSymbolCode = 0xF44C
    )
    
    /**
     * Filled down arrow sharing "chevron.down" with ChevronDown. The expandMore getter returns
     * this entry, so its name string reads "KeyboardArrowDownFilled".
     */
    val KeyboardArrowDownFilled = AppIcon(
        name = "KeyboardArrowDownFilled",
        symbolName = "chevron.down",
        materialIcon = { Icons.Filled.KeyboardArrowDown },
        sfSymbolCode = 0xF5D5
    )
    
    /**
     * Shares "chevron.up" and 0xF5E5 with KeyboardArrowUpRounded, which has its own getter while
     * this one has none.
     */
    val KeyboardArrowUpFilled = AppIcon(
        name = "KeyboardArrowUpFilled",
        symbolName = "chevron.up",
        materialIcon = { Icons.Filled.KeyboardArrowUp },
        sfSymbolCode = 0xF5E5
    )
    
    /**
     * LightbulbFilled and LightbulbRounded share "lightbulb" and 0xF6DD.
     */
    val LightbulbFilled = AppIcon(
        name = "LightbulbFilled",
        symbolName = "lightbulb",
        materialIcon = { Icons.Filled.Lightbulb },
        sfSymbolCode = 0xF6DD
    )
    
    /**
     * Filled microphone in the "mic" trio; micFilled returns it.
     */
    val MicFilled = AppIcon(
        name = "MicFilled",
        symbolName = "mic",
        materialIcon = { Icons.Filled.Mic },
        sfSymbolCode = 0xF460
    )
    
    /**
     * Null code for "face.smiling"; reached by the mood getter.
     */
    val Mood = AppIcon(
        name = "Mood",
        symbolName = "face.smiling",
        materialIcon = { Icons.Filled.Mood },
        sfSymbolCode = null
    )
    
    /**
     * Uses "bell" with 0xF3E1, while NotificationsActive uses "bell.fill" with 0xF3E2.
     */
    val Notifications = AppIcon(
        name = "Notifications",
        symbolName = "bell",
        materialIcon = { Icons.Filled.Notifications },
        sfSymbolCode = 0xF3E1
    )
    
    /**
     * Shares "pause.fill" and 0xF478 with PauseFill; pause returns this Filled glyph and pauseFill
     * the Rounded one.
     */
    val Pause = AppIcon(
        name = "Pause",
        symbolName = "pause.fill",
        materialIcon = { Icons.Filled.Pause },
        sfSymbolCode = 0xF478
    )
    
    /**
     * Circled pause under "pause.circle.fill" with 0xF737, separate from the plain pause entries.
     */
    val PauseCircleFilled = AppIcon(
        name = "PauseCircleFilled",
        symbolName = "pause.circle.fill",
        materialIcon = { Icons.Filled.PauseCircleFilled },
        sfSymbolCode = 0xF737
    )
    
    /**
     * Shares "play.fill" and 0xF488 with PlayFill; playArrow returns this Filled glyph and
     * playFill the Rounded one.
     */
    val PlayArrow = AppIcon(
        name = "PlayArrow",
        symbolName = "play.fill",
        materialIcon = { Icons.Filled.PlayArrow },
        sfSymbolCode = 0xF488
    )
    
    /**
     * Circled play under "play.circle.fill" with 0xF770; playCircleFilled returns it.
     */
    val PlayCircleFilled = AppIcon(
        name = "PlayCircleFilled",
        symbolName = "play.circle.fill",
        materialIcon = { Icons.Filled.PlayCircleFilled },
        sfSymbolCode = 0xF770
    )
    
    /**
     * Draws SaveAlt under the shared "square.and.arrow.down" symbol and 0xF7F9; saveAlt returns
     * it.
     */
    val SaveAlt = AppIcon(
        name = "SaveAlt",
        symbolName = "square.and.arrow.down",
        materialIcon = { Icons.Filled.SaveAlt },
        sfSymbolCode = 0xF7F9
    )
    
    /**
     * SecurityFilled and SecurityRounded share "lock.shield" and 0xF6FE.
     */
    val SecurityFilled = AppIcon(
        name = "SecurityFilled",
        symbolName = "lock.shield",
        materialIcon = { Icons.Filled.Security },
        sfSymbolCode = 0xF6FE
    )
    
    /**
     * Filled member of the six "square.and.arrow.up" entries, with no lowercase getter of its own.
     */
    val ShareFilled = AppIcon(
        name = "ShareFilled",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Filled.Share },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * Maps ShoppingCart to "cart" and 0xF3F7; shoppingCart returns it.
     */
    val ShoppingCart = AppIcon(
        name = "ShoppingCart",
        symbolName = "cart",
        materialIcon = { Icons.Filled.ShoppingCart },
        sfSymbolCode = 0xF3F7
    )
    
    /**
     * Shares "star.fill" and 0xF822 with StarRounded. StarBorder uses the unfilled "star" symbol
     * with a different code.
     */
    val StarFilled = AppIcon(
        name = "StarFilled",
        symbolName = "star.fill",
        materialIcon = { Icons.Filled.Star },
        sfSymbolCode = 0xF822
    )
    
    /**
     * Filled Stop under "stop.fill" and 0xF82B; the stop getter returns it.
     */
    val Stop = AppIcon(
        name = "Stop",
        symbolName = "stop.fill",
        materialIcon = { Icons.Filled.Stop },
        sfSymbolCode = 0xF82B
    )
    
    /**
     * Reuses the "text.alignleft" symbol and 0xF84B of FormatAlignLeft; summarizeFilled returns
     * it.
     */
    val SummarizeFilled = AppIcon(
        name = "SummarizeFilled",
        symbolName = "text.alignleft",
        materialIcon = { Icons.Filled.Summarize },
        sfSymbolCode = 0xF84B
    )
    
    /**
     * Same symbol and code as Autorenew but a different Filled glyph.
     */
    val Sync = AppIcon(
        name = "Sync",
        symbolName = "arrow.2.circlepath",
        materialIcon = { Icons.Filled.Sync },
        sfSymbolCode = 0xF4E3
    )
    
    /**
     * Globe trio: TranslateFilled, Language and TranslateRounded all carry "globe" and 0xF68D.
     */
    val TranslateFilled = AppIcon(
        name = "TranslateFilled",
        symbolName = "globe",
        materialIcon = { Icons.Filled.Translate },
        sfSymbolCode = 0xF68D
    )
    
    /**
     * Filled Verified under "checkmark.seal" and 0xF5CB, distinct from VerifiedUser's
     * "checkmark.shield".
     */
    val Verified = AppIcon(
        name = "Verified",
        symbolName = "checkmark.seal",
        materialIcon = { Icons.Filled.Verified },
        sfSymbolCode = 0xF5CB
    )
    
    /**
     * Uses "checkmark.shield" with 0xF5CD, two above Verified's 0xF5CB.
     */
    val VerifiedUser = AppIcon(
        name = "VerifiedUser",
        symbolName = "checkmark.shield",
        materialIcon = { Icons.Filled.VerifiedUser },
        sfSymbolCode = 0xF5CD
    )
    
    /**
     * WarningFilled and WarningOutlined share "exclamationmark.triangle" and 0xF660; warningFilled
     * returns this one.
     */
    val WarningFilled = AppIcon(
        name = "WarningFilled",
        symbolName = "exclamationmark.triangle",
        materialIcon = { Icons.Filled.Warning },
        sfSymbolCode = 0xF660
    )
    
    /**
     * Maps Work to "briefcase" and 0xF5A1; the work getter at the end returns it.
     */
    val Work = AppIcon(
        name = "Work",
        symbolName = "briefcase",
        materialIcon = { Icons.Filled.Work },
        sfSymbolCode = 0xF5A1
    )
    
    /**
     * Outlined plus in the "plus" trio; addOutlined returns it.
     */
    val AddOutlined = AppIcon(
        name = "AddOutlined",
        symbolName = "plus",
        materialIcon = { Icons.Outlined.Add },
        sfSymbolCode = 0xF489
    )
    
    /**
     * Outlined member of the four "sparkles" entries; autoAwesomeOutlined returns it.
     */
    val AutoAwesomeOutlined = AppIcon(
        name = "AutoAwesomeOutlined",
        symbolName = "sparkles",
        materialIcon = { Icons.Outlined.AutoAwesome },
        sfSymbolCode = 0xF7E8
    )
    
    /**
     * CheckCircleOutlined and CheckCircleRounded share "checkmark.circle" and 0xF3FE.
     */
    val CheckCircleOutlined = AppIcon(
        name = "CheckCircleOutlined",
        symbolName = "checkmark.circle",
        materialIcon = { Icons.Outlined.CheckCircle },
        sfSymbolCode = 0xF3FE
    )
    
    /**
     * Outlined chevron sharing "chevron.right" with KeyboardArrowRight; chevronRight returns it.
     */
    val ChevronRight = AppIcon(
        name = "ChevronRight",
        symbolName = "chevron.right",
        materialIcon = { Icons.Outlined.ChevronRight },
        sfSymbolCode = 0xF3D3
    )
    
    /**
     * Outlined circle sharing "circle" and 0xF401 with CircleFilled.
     */
    val CircleOutlined = AppIcon(
        name = "CircleOutlined",
        symbolName = "circle",
        materialIcon = { Icons.Outlined.Circle },
        sfSymbolCode = 0xF401
    )
    
    /**
     * Outlined "xmark"; closeOutlined returns it.
     */
    val CloseOutlined = AppIcon(
        name = "CloseOutlined",
        symbolName = "xmark",
        materialIcon = { Icons.Outlined.Close },
        sfSymbolCode = 0xF404
    )
    
    /**
     * Maps Code to the long "chevron.left.forwardslash.chevron.right" symbol with 0xF5DD.
     */
    val Code = AppIcon(
        name = "Code",
        symbolName = "chevron.left.forwardslash.chevron.right",
        materialIcon = { Icons.Outlined.Code },
        sfSymbolCode = 0xF5DD
    )
    
    /**
     * Outlined trash. The TrashOutline getter returns it, so that spelling yields an AppIcon named
     * "DeleteOutlined".
     */
    val DeleteOutlined = AppIcon(
        name = "DeleteOutlined",
        symbolName = "trash",
        materialIcon = { Icons.Outlined.Delete },
        sfSymbolCode = 0xF4C4
    )
    
    /**
     * DeleteSweep glyph under the plain "trash" symbol and code, so the symbol side shows no
     * sweep.
     */
    val DeleteSweepOutlined = AppIcon(
        name = "DeleteSweepOutlined",
        symbolName = "trash",
        materialIcon = { Icons.Outlined.DeleteSweep },
        sfSymbolCode = 0xF4C4
    )
    
    /**
     * Outlined Description under "doc.text"; descriptionOutlined returns it.
     */
    val DescriptionOutlined = AppIcon(
        name = "DescriptionOutlined",
        symbolName = "doc.text",
        materialIcon = { Icons.Outlined.Description },
        sfSymbolCode = 0xF638
    )
    
    /**
     * Outlined pencil; editOutlined returns it.
     */
    val EditOutlined = AppIcon(
        name = "EditOutlined",
        symbolName = "pencil",
        materialIcon = { Icons.Outlined.Edit },
        sfSymbolCode = 0xF37E
    )
    
    /**
     * Outlined envelope; emailOutlined returns it.
     */
    val EmailOutlined = AppIcon(
        name = "EmailOutlined",
        symbolName = "envelope",
        materialIcon = { Icons.Outlined.Email },
        sfSymbolCode = 0xF422
    )
    
    /**
     * Outlined closed folder sharing "folder" and 0xF434 with Folder and FolderRounded.
     */
    val FolderOutlined = AppIcon(
        name = "FolderOutlined",
        symbolName = "folder",
        materialIcon = { Icons.Outlined.Folder },
        sfSymbolCode = 0xF434
    )
    
    /**
     * Center alignment under "text.aligncenter" and 0xF84A. Its code sits next to left (0xF84B)
     * and right (0xF84C).
     */
    val FormatAlignCenter = AppIcon(
        name = "FormatAlignCenter",
        symbolName = "text.aligncenter",
        materialIcon = { Icons.Outlined.FormatAlignCenter },
        sfSymbolCode = 0xF84A
    )
    
    /**
     * Bold under "bold" and 0xF590, one of four text-style entries with FormatItalic,
     * FormatStrikethrough and FormatUnderlined.
     */
    val FormatBold = AppIcon(
        name = "FormatBold",
        symbolName = "bold",
        materialIcon = { Icons.Outlined.FormatBold },
        sfSymbolCode = 0xF590
    )
    
    /**
     * Italic under "italic" and 0xF6D0.
     */
    val FormatItalic = AppIcon(
        name = "FormatItalic",
        symbolName = "italic",
        materialIcon = { Icons.Outlined.FormatItalic },
        sfSymbolCode = 0xF6D0
    )
    
    /**
     * Numbered list under "list.number" and 0xF6EC, next to FormatListBulleted's "list.bullet".
     */
    val FormatListNumbered = AppIcon(
        name = "FormatListNumbered",
        symbolName = "list.number",
        materialIcon = { Icons.Outlined.FormatListNumbered },
        sfSymbolCode = 0xF6EC
    )
    
    /**
     * FormatSize shares "textformat.size" and 0xF861 with TextSize, TextDecrease and TextIncrease.
     */
    val FormatSize = AppIcon(
        name = "FormatSize",
        symbolName = "textformat.size",
        materialIcon = { Icons.Outlined.FormatSize },
        sfSymbolCode = 0xF861
    )
    
    /**
     * Strikethrough under "strikethrough" and 0xF82E.
     */
    val FormatStrikethrough = AppIcon(
        name = "FormatStrikethrough",
        symbolName = "strikethrough",
        materialIcon = { Icons.Outlined.FormatStrikethrough },
        sfSymbolCode = 0xF82E
    )
    
    /**
     * Underline under "underline" and 0xF88A.
     */
    val FormatUnderlined = AppIcon(
        name = "FormatUnderlined",
        symbolName = "underline",
        materialIcon = { Icons.Outlined.FormatUnderlined },
        sfSymbolCode = 0xF88A
    )
    
    /**
     * Outlined Groups sharing "person.3" and 0xF47B with Team; groupsOutlined returns it.
     */
    val GroupsOutlined = AppIcon(
        name = "GroupsOutlined",
        symbolName = "person.3",
        materialIcon = { Icons.Outlined.Groups },
        sfSymbolCode = 0xF47B
    )
    
    /**
     * Outlined info sharing "info.circle" with InfoFilled.
     */
    val InfoOutlined = AppIcon(
        name = "InfoOutlined",
        symbolName = "info.circle",
        materialIcon = { Icons.Outlined.Info },
        sfSymbolCode = 0xF44C
    )
    
    /**
     * Outlined link in the "link" trio; linkOutlined returns it.
     */
    val LinkOutlined = AppIcon(
        name = "LinkOutlined",
        symbolName = "link",
        materialIcon = { Icons.Outlined.Link },
        sfSymbolCode = 0xF6E5
    )
    
    /**
     * Shares symbol name and code with Link and LinkOutlined, so only the LinkOff glyph marks the
     * link as off.
     */
    val LinkOff = AppIcon(
        name = "LinkOff",
        symbolName = "link",
        materialIcon = { Icons.Outlined.LinkOff },
        sfSymbolCode = 0xF6E5
    )
    
    /**
     * Outlined microphone in the "mic" trio, with no lowercase getter.
     */
    val MicOutlined = AppIcon(
        name = "MicOutlined",
        symbolName = "mic",
        materialIcon = { Icons.Outlined.Mic },
        sfSymbolCode = 0xF460
    )
    
    /**
     * Outlined NotificationsActive glyph paired with the "bell.fill" symbol and 0xF3E2.
     */
    val NotificationsActive = AppIcon(
        name = "NotificationsActive",
        symbolName = "bell.fill",
        materialIcon = { Icons.Outlined.NotificationsActive },
        sfSymbolCode = 0xF3E2
    )
    
    /**
     * Outlined People sharing "person.2" and 0xF740 with People and Group.
     */
    val PeopleOutlined = AppIcon(
        name = "PeopleOutlined",
        symbolName = "person.2",
        materialIcon = { Icons.Outlined.People },
        sfSymbolCode = 0xF740
    )
    
    /**
     * PersonOutlined and PersonRounded share "person" and 0xF47D.
     */
    val PersonOutlined = AppIcon(
        name = "PersonOutlined",
        symbolName = "person",
        materialIcon = { Icons.Outlined.Person },
        sfSymbolCode = 0xF47D
    )
    
    /**
     * Phone and Call share "phone" and 0xF4B8 with different glyphs; the phone getter returns this
     * Outlined one.
     */
    val Phone = AppIcon(
        name = "Phone",
        symbolName = "phone",
        materialIcon = { Icons.Outlined.Phone },
        sfSymbolCode = 0xF4B8
    )
    
    /**
     * Outlined twin of Refresh; refreshOutlined returns it, while retry returns the Rounded one.
     */
    val RefreshOutlined = AppIcon(
        name = "RefreshOutlined",
        symbolName = "arrow.clockwise",
        materialIcon = { Icons.Outlined.Refresh },
        sfSymbolCode = 0xF49A
    )
    
    /**
     * Outlined magnifying glass; searchOutlined returns it.
     */
    val SearchOutlined = AppIcon(
        name = "SearchOutlined",
        symbolName = "magnifyingglass",
        materialIcon = { Icons.Outlined.Search },
        sfSymbolCode = 0xF4A5
    )
    
    /**
     * Outlined member of the "square.and.arrow.up" group; shareOutlined returns it.
     */
    val ShareOutlined = AppIcon(
        name = "ShareOutlined",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Outlined.Share },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * ShieldOutlined and ShieldRounded share "shield" and 0xF7CF.
     */
    val ShieldOutlined = AppIcon(
        name = "ShieldOutlined",
        symbolName = "shield",
        materialIcon = { Icons.Outlined.Shield },
        sfSymbolCode = 0xF7CF
    )
    
    /**
     * Unfilled star under "star" with 0xF81F, apart from the "star.fill" entries.
     */
    val StarBorder = AppIcon(
        name = "StarBorder",
        symbolName = "star",
        materialIcon = { Icons.Outlined.StarBorder },
        sfSymbolCode = 0xF81F
    )
    
    /**
     * Passes a null code for "arrow.left.arrow.right".
     */
    val SwapHoriz = AppIcon(
        name = "SwapHoriz",
        symbolName = "arrow.left.arrow.right",
        materialIcon = { Icons.Outlined.SwapHoriz },
        sfSymbolCode = null
    )
    
    /**
     * Same symbol and code as TextIncrease, so the decrease and increase entries differ only in
     * glyph.
     */
    val TextDecrease = AppIcon(
        name = "TextDecrease",
        symbolName = "textformat.size",
        materialIcon = { Icons.Outlined.TextDecrease },
        sfSymbolCode = 0xF861
    )
    
    /**
     * Shares "textformat.size" and 0xF861 with TextDecrease, FormatSize and TextSize.
     */
    val TextIncrease = AppIcon(
        name = "TextIncrease",
        symbolName = "textformat.size",
        materialIcon = { Icons.Outlined.TextIncrease },
        sfSymbolCode = 0xF861
    )
    
    /**
     * Outlined thumbs-down; thumbDownOutlined returns it.
     */
    val ThumbDownOutlined = AppIcon(
        name = "ThumbDownOutlined",
        symbolName = "hand.thumbsdown",
        materialIcon = { Icons.Outlined.ThumbDown },
        sfSymbolCode = 0xF6B5
    )
    
    /**
     * Outlined thumbs-up; thumbUpOutlined returns it.
     */
    val ThumbUpOutlined = AppIcon(
        name = "ThumbUpOutlined",
        symbolName = "hand.thumbsup",
        materialIcon = { Icons.Outlined.ThumbUp },
        sfSymbolCode = 0xF6B7
    )
    
    /**
     * Upload glyph under the shared "square.and.arrow.up" symbol and 0xF4CA; the upload getter
     * returns it.
     */
    val Upload = AppIcon(
        name = "Upload",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Outlined.Upload },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * Maps Visibility to "eye" and 0xF424; the visibility getter returns it.
     */
    val Visibility = AppIcon(
        name = "Visibility",
        symbolName = "eye",
        materialIcon = { Icons.Outlined.Visibility },
        sfSymbolCode = 0xF424
    )
    
    /**
     * Outlined warning sharing symbol and code with WarningFilled.
     */
    val WarningOutlined = AppIcon(
        name = "WarningOutlined",
        symbolName = "exclamationmark.triangle",
        materialIcon = { Icons.Outlined.Warning },
        sfSymbolCode = 0xF660
    )
    
    /**
     * AccessTime and Schedule share "clock" and 0xF4BE.
     */
    val AccessTime = AppIcon(
        name = "AccessTime",
        symbolName = "clock",
        materialIcon = { Icons.Rounded.AccessTime },
        sfSymbolCode = 0xF4BE
    )
    
    /**
     * Maps AccountCircle to "person.crop.circle" and 0xF419.
     */
    val AccountCircle = AppIcon(
        name = "AccountCircle",
        symbolName = "person.crop.circle",
        materialIcon = { Icons.Rounded.AccountCircle },
        sfSymbolCode = 0xF419
    )
    
    /**
     * Third "chevron.backward" / 0xF3D2 entry, taken from the plain Rounded set rather than an
     * AutoMirrored one.
     */
    val ArrowBackIosNew = AppIcon(
        name = "ArrowBackIosNew",
        symbolName = "chevron.backward",
        materialIcon = { Icons.Rounded.ArrowBackIosNew },
        sfSymbolCode = 0xF3D2
    )
    
    /**
     * Rounded play glyph sharing "play.fill" and 0xF488 with PlayArrow.
     */
    val PlayFill = AppIcon(
        name = "PlayFill",
        symbolName = "play.fill",
        materialIcon = { Icons.Rounded.PlayArrow },
        sfSymbolCode = 0xF488
    )
    
    /**
     * Rounded pause glyph sharing "pause.fill" and 0xF478 with Pause.
     */
    val PauseFill = AppIcon(
        name = "PauseFill",
        symbolName = "pause.fill",
        materialIcon = { Icons.Rounded.Pause },
        sfSymbolCode = 0xF478
    )
    
    /**
     * Replay10 glyph under "gobackward.10" and 0xF68F. Both goBackward10 and replay10 getters
     * return this instance.
     */
    val GoBackward10 = AppIcon(
        name = "GoBackward10",
        symbolName = "gobackward.10",
        materialIcon = { Icons.Rounded.Replay10 },
        sfSymbolCode = 0xF68F
    )
    
    /**
     * Forward10 glyph under "goforward.10" and 0xF698. Both goForward10 and forward10 getters
     * return this instance.
     */
    val GoForward10 = AppIcon(
        name = "GoForward10",
        symbolName = "goforward.10",
        materialIcon = { Icons.Rounded.Forward10 },
        sfSymbolCode = 0xF698
    )
    
    /**
     * Rounded member of the four "sparkles" entries; autoAwesomeRounded returns it.
     */
    val AutoAwesomeRounded = AppIcon(
        name = "AutoAwesomeRounded",
        symbolName = "sparkles",
        materialIcon = { Icons.Rounded.AutoAwesome },
        sfSymbolCode = 0xF7E8
    )
    
    /**
     * Maps Bolt to "bolt.fill" and 0xF598.
     */
    val Bolt = AppIcon(
        name = "Bolt",
        symbolName = "bolt.fill",
        materialIcon = { Icons.Rounded.Bolt },
        sfSymbolCode = 0xF598
    )
    
    /**
     * Null code for "building.2".
     */
    val Business = AppIcon(
        name = "Business",
        symbolName = "building.2",
        materialIcon = { Icons.Rounded.Business },
        sfSymbolCode = null
    )
    
    /**
     * Calendar trio: CalendarMonth, CalendarToday and Today all carry "calendar" and 0xF5B0.
     */
    val CalendarMonth = AppIcon(
        name = "CalendarMonth",
        symbolName = "calendar",
        materialIcon = { Icons.Rounded.CalendarMonth },
        sfSymbolCode = 0xF5B0
    )
    
    /**
     * Second "calendar" entry; calendarToday returns it.
     */
    val CalendarToday = AppIcon(
        name = "CalendarToday",
        symbolName = "calendar",
        materialIcon = { Icons.Rounded.CalendarToday },
        sfSymbolCode = 0xF5B0
    )
    
    /**
     * Rounded Call glyph sharing "phone" and 0xF4B8 with Phone.
     */
    val Call = AppIcon(
        name = "Call",
        symbolName = "phone",
        materialIcon = { Icons.Rounded.Call },
        sfSymbolCode = 0xF4B8
    )
    
    /**
     * Filled bubble symbol "bubble.left.fill" with 0xF5A6, paired against ChatBubbleOutline's
     * "bubble.left".
     */
    val ChatBubble = AppIcon(
        name = "ChatBubble",
        symbolName = "bubble.left.fill",
        materialIcon = { Icons.Rounded.ChatBubble },
        sfSymbolCode = 0xF5A6
    )
    
    /**
     * Shares "bubble.left" and 0xF5A3 with Chat.
     */
    val ChatBubbleOutline = AppIcon(
        name = "ChatBubbleOutline",
        symbolName = "bubble.left",
        materialIcon = { Icons.Rounded.ChatBubbleOutline },
        sfSymbolCode = 0xF5A3
    )
    
    /**
     * Rounded checkmark circle; checkCircleRounded returns it.
     */
    val CheckCircleRounded = AppIcon(
        name = "CheckCircleRounded",
        symbolName = "checkmark.circle",
        materialIcon = { Icons.Rounded.CheckCircle },
        sfSymbolCode = 0xF3FE
    )
    
    /**
     * Maps Computer to "desktopcomputer" and 0xF625.
     */
    val Computer = AppIcon(
        name = "Computer",
        symbolName = "desktopcomputer",
        materialIcon = { Icons.Rounded.Computer },
        sfSymbolCode = 0xF625
    )
    
    /**
     * CopyAll glyph sharing "doc.on.doc" and 0xF634 with Copy.
     */
    val CopyAll = AppIcon(
        name = "CopyAll",
        symbolName = "doc.on.doc",
        materialIcon = { Icons.Rounded.CopyAll },
        sfSymbolCode = 0xF634
    )
    
    /**
     * Maps CreditCard to "creditcard" and 0xF616; creditCard returns it.
     */
    val CreditCard = AppIcon(
        name = "CreditCard",
        symbolName = "creditcard",
        materialIcon = { Icons.Rounded.CreditCard },
        sfSymbolCode = 0xF616
    )
    
    /**
     * Maps DarkMode to "moon" and 0xF716.
     */
    val DarkMode = AppIcon(
        name = "DarkMode",
        symbolName = "moon",
        materialIcon = { Icons.Rounded.DarkMode },
        sfSymbolCode = 0xF716
    )
    
    /**
     * Rounded DeleteSweep glyph under the plain "trash" symbol and code.
     */
    val DeleteSweepRounded = AppIcon(
        name = "DeleteSweepRounded",
        symbolName = "trash",
        materialIcon = { Icons.Rounded.DeleteSweep },
        sfSymbolCode = 0xF4C4
    )
    
    /**
     * Rounded Description under "doc.text", with no lowercase getter.
     */
    val DescriptionRounded = AppIcon(
        name = "DescriptionRounded",
        symbolName = "doc.text",
        materialIcon = { Icons.Rounded.Description },
        sfSymbolCode = 0xF638
    )
    
    /**
     * DragHandle and Menu share "line.3.horizontal" and 0xF6E1.
     */
    val DragHandle = AppIcon(
        name = "DragHandle",
        symbolName = "line.3.horizontal",
        materialIcon = { Icons.Rounded.DragHandle },
        sfSymbolCode = 0xF6E1
    )
    
    /**
     * Rounded envelope in the "envelope" trio.
     */
    val EmailRounded = AppIcon(
        name = "EmailRounded",
        symbolName = "envelope",
        materialIcon = { Icons.Rounded.Email },
        sfSymbolCode = 0xF422
    )
    
    /**
     * Rounded outline error sharing "exclamationmark.circle" and 0xF658; errorOutlineRounded
     * returns it.
     */
    val ErrorOutlineRounded = AppIcon(
        name = "ErrorOutlineRounded",
        symbolName = "exclamationmark.circle",
        materialIcon = { Icons.Rounded.ErrorOutline },
        sfSymbolCode = 0xF658
    )
    
    /**
     * Maps Feedback to "exclamationmark.bubble" and 0xF656.
     */
    val Feedback = AppIcon(
        name = "Feedback",
        symbolName = "exclamationmark.bubble",
        materialIcon = { Icons.Rounded.Feedback },
        sfSymbolCode = 0xF656
    )
    
    /**
     * Six entries carry "square.and.arrow.up" with one code: `Share` and its style variants,
     * `FileUpload`, `IosShare` and `Upload`.
     */
    val FileUpload = AppIcon(
        name = "FileUpload",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Rounded.FileUpload },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * Maps Flag to "flag" and 0xF42C.
     */
    val Flag = AppIcon(
        name = "Flag",
        symbolName = "flag",
        materialIcon = { Icons.Rounded.Flag },
        sfSymbolCode = 0xF42C
    )
    
    /**
     * Rounded closed folder; Folder above draws the open folder under the same symbol and code.
     */
    val FolderRounded = AppIcon(
        name = "FolderRounded",
        symbolName = "folder",
        materialIcon = { Icons.Rounded.Folder },
        sfSymbolCode = 0xF434
    )
    
    /**
     * Null code for "bubble.left.and.bubble.right"; forum returns it.
     */
    val Forum = AppIcon(
        name = "Forum",
        symbolName = "bubble.left.and.bubble.right",
        materialIcon = { Icons.Rounded.Forum },
        sfSymbolCode = null
    )
    
    /**
     * GeneratingTokens glyph under "sparkles" and 0xF7E8, shared with the three AutoAwesome
     * entries.
     */
    val GeneratingTokens = AppIcon(
        name = "GeneratingTokens",
        symbolName = "sparkles",
        materialIcon = { Icons.Rounded.GeneratingTokens },
        sfSymbolCode = 0xF7E8
    )
    
    /**
     * Rounded GetApp, the last of the four "square.and.arrow.down" entries; getAppRounded returns
     * it.
     */
    val GetAppRounded = AppIcon(
        name = "GetAppRounded",
        symbolName = "square.and.arrow.down",
        materialIcon = { Icons.Rounded.GetApp },
        sfSymbolCode = 0xF7F9
    )
    
    /**
     * Rounded GraphicEq under the "waveform" code, with no lowercase getter.
     */
    val GraphicEqRounded = AppIcon(
        name = "GraphicEqRounded",
        symbolName = "waveform",
        materialIcon = { Icons.Rounded.GraphicEq },
        sfSymbolCode = 0xF894
    )
    
    /**
     * Rounded Group glyph sharing "person.2" and 0xF740 with People and PeopleOutlined.
     */
    val Group = AppIcon(
        name = "Group",
        symbolName = "person.2",
        materialIcon = { Icons.Rounded.Group },
        sfSymbolCode = 0xF740
    )
    
    /**
     * Handshake and PrivacyTip share "hand.raised" and 0xF6B1 while drawing unrelated glyphs.
     */
    val Handshake = AppIcon(
        name = "Handshake",
        symbolName = "hand.raised",
        materialIcon = { Icons.Rounded.Handshake },
        sfSymbolCode = 0xF6B1
    )
    
    /**
     * Null code for "clock.arrow.circlepath"; the history getter returns it.
     */
    val History = AppIcon(
        name = "History",
        symbolName = "clock.arrow.circlepath",
        materialIcon = { Icons.Rounded.History },
        sfSymbolCode = null
    )
    
    /**
     * IosShare glyph in the "square.and.arrow.up" group; iosShare returns it.
     */
    val IosShare = AppIcon(
        name = "IosShare",
        symbolName = "square.and.arrow.up",
        materialIcon = { Icons.Rounded.IosShare },
        sfSymbolCode = 0xF4CA
    )
    
    /**
     * Rounded up arrow sharing "chevron.up" and 0xF5E5 with KeyboardArrowUpFilled.
     */
    val KeyboardArrowUpRounded = AppIcon(
        name = "KeyboardArrowUpRounded",
        symbolName = "chevron.up",
        materialIcon = { Icons.Rounded.KeyboardArrowUp },
        sfSymbolCode = 0xF5E5
    )
    
    /**
     * Language glyph in the "globe" trio.
     */
    val Language = AppIcon(
        name = "Language",
        symbolName = "globe",
        materialIcon = { Icons.Rounded.Language },
        sfSymbolCode = 0xF68D
    )
    
    /**
     * Rounded lightbulb sharing symbol and code with LightbulbFilled.
     */
    val LightbulbRounded = AppIcon(
        name = "LightbulbRounded",
        symbolName = "lightbulb",
        materialIcon = { Icons.Rounded.Lightbulb },
        sfSymbolCode = 0xF6DD
    )
    
    /**
     * Maps Lock to "lock" and 0xF4C8, apart from the "lock.shield" Security entries.
     */
    val Lock = AppIcon(
        name = "Lock",
        symbolName = "lock",
        materialIcon = { Icons.Rounded.Lock },
        sfSymbolCode = 0xF4C8
    )
    
    /**
     * Menu glyph sharing "line.3.horizontal" with DragHandle.
     */
    val Menu = AppIcon(
        name = "Menu",
        symbolName = "line.3.horizontal",
        materialIcon = { Icons.Rounded.Menu },
        sfSymbolCode = 0xF6E1
    )
    
    /**
     * Maps MenuBook to "book" and 0xF3E7.
     */
    val MenuBook = AppIcon(
        name = "MenuBook",
        symbolName = "book",
        materialIcon = { Icons.Rounded.MenuBook },
        sfSymbolCode = 0xF3E7
    )
    
    /**
     * Rounded vertical dots sharing "ellipsis" and 0xF46A with MoreVert; moreVertRounded returns
     * it.
     */
    val MoreVertRounded = AppIcon(
        name = "MoreVertRounded",
        symbolName = "ellipsis",
        materialIcon = { Icons.Rounded.MoreVert },
        sfSymbolCode = 0xF46A
    )
    
    val NorthEast = AppIcon(
        name = "NorthEast",
        symbolName = "arrow.up.right",
        materialIcon = { Icons.Rounded.NorthEast },
        sfSymbolCode = 0xF534
    )
    
    /**
     * Rounded person sharing "person" with PersonOutlined; personRounded returns it.
     */
    val PersonRounded = AppIcon(
        name = "PersonRounded",
        symbolName = "person",
        materialIcon = { Icons.Rounded.Person },
        sfSymbolCode = 0xF47D
    )
    
    /**
     * Maps PersonOff to "person.crop.circle.badge.xmark" and 0xF74C.
     */
    val PersonOff = AppIcon(
        name = "PersonOff",
        symbolName = "person.crop.circle.badge.xmark",
        materialIcon = { Icons.Rounded.PersonOff },
        sfSymbolCode = 0xF74C
    )
    
    /**
     * Second "hand.raised" / 0xF6B1 entry, alongside Handshake.
     */
    val PrivacyTip = AppIcon(
        name = "PrivacyTip",
        symbolName = "hand.raised",
        materialIcon = { Icons.Rounded.PrivacyTip },
        sfSymbolCode = 0xF6B1
    )
    
    /**
     * Shares "questionmark.circle" and a null code with Help.
     */
    val Quiz = AppIcon(
        name = "Quiz",
        symbolName = "questionmark.circle",
        materialIcon = { Icons.Rounded.Quiz },
        sfSymbolCode = null
    )
    
    /**
     * RecordVoiceOver glyph under the "waveform" symbol and 0xF894.
     */
    val RecordVoiceOver = AppIcon(
        name = "RecordVoiceOver",
        symbolName = "waveform",
        materialIcon = { Icons.Rounded.RecordVoiceOver },
        sfSymbolCode = 0xF894
    )
    
    /**
     * Maps Replay to "arrow.counterclockwise" and 0xF21C. The replay getter returns this entry,
     * but replay10 returns GoBackward10.
     */
    val Replay = AppIcon(
        name = "Replay",
        symbolName = "arrow.counterclockwise",
        materialIcon = { Icons.Rounded.Replay },
        sfSymbolCode = 0xF21C
    )
    
    /**
     * Schedule glyph sharing "clock" and 0xF4BE with AccessTime.
     */
    val Schedule = AppIcon(
        name = "Schedule",
        symbolName = "clock",
        materialIcon = { Icons.Rounded.Schedule },
        sfSymbolCode = 0xF4BE
    )
    
    /**
     * Null code for "graduationcap".
     */
    val School = AppIcon(
        name = "School",
        symbolName = "graduationcap",
        materialIcon = { Icons.Rounded.School },
        sfSymbolCode = null
    )
    
    /**
     * Rounded Security sharing "lock.shield" with SecurityFilled.
     */
    val SecurityRounded = AppIcon(
        name = "SecurityRounded",
        symbolName = "lock.shield",
        materialIcon = { Icons.Rounded.Security },
        sfSymbolCode = 0xF6FE
    )
    
    /**
     * Rounded shield sharing "shield" and 0xF7CF with ShieldOutlined.
     */
    val ShieldRounded = AppIcon(
        name = "ShieldRounded",
        symbolName = "shield",
        materialIcon = { Icons.Rounded.Shield },
        sfSymbolCode = 0xF7CF
    )
    
    /**
     * Rounded filled star sharing "star.fill" with StarFilled.
     */
    val StarRounded = AppIcon(
        name = "StarRounded",
        symbolName = "star.fill",
        materialIcon = { Icons.Rounded.Star },
        sfSymbolCode = 0xF822
    )
    
    /**
     * Null code for "externaldrive".
     */
    val Storage = AppIcon(
        name = "Storage",
        symbolName = "externaldrive",
        materialIcon = { Icons.Rounded.Storage },
        sfSymbolCode = null
    )
    
    /**
     * Rounded Summarize, third entry on "text.alignleft" and 0xF84B.
     */
    val SummarizeRounded = AppIcon(
        name = "SummarizeRounded",
        symbolName = "text.alignleft",
        materialIcon = { Icons.Rounded.Summarize },
        sfSymbolCode = 0xF84B
    )
    
    /**
     * Maps SwipeDown to "hand.draw" and 0xF6AB.
     */
    val SwipeDown = AppIcon(
        name = "SwipeDown",
        symbolName = "hand.draw",
        materialIcon = { Icons.Rounded.SwipeDown },
        sfSymbolCode = 0xF6AB
    )
    
    /**
     * Null code for "chart.xyaxis.line".
     */
    val Timeline = AppIcon(
        name = "Timeline",
        symbolName = "chart.xyaxis.line",
        materialIcon = { Icons.Rounded.Timeline },
        sfSymbolCode = null
    )
    
    /**
     * Today glyph, the third "calendar" / 0xF5B0 entry.
     */
    val Today = AppIcon(
        name = "Today",
        symbolName = "calendar",
        materialIcon = { Icons.Rounded.Today },
        sfSymbolCode = 0xF5B0
    )
    
    /**
     * Null code for "switch.2"; the last of the fourteen null-code entries.
     */
    val ToggleOn = AppIcon(
        name = "ToggleOn",
        symbolName = "switch.2",
        materialIcon = { Icons.Rounded.ToggleOn },
        sfSymbolCode = null
    )
    
    /**
     * Rounded Translate glyph in the "globe" trio.
     */
    val TranslateRounded = AppIcon(
        name = "TranslateRounded",
        symbolName = "globe",
        materialIcon = { Icons.Rounded.Translate },
        sfSymbolCode = 0xF68D
    )
    
    /**
     * Rounded trending-up glyph from the AutoMirrored set, paired with TrendingUpFilled.
     */
    val TrendingUpRounded = AppIcon(
        name = "TrendingUpRounded",
        symbolName = "chart.line.uptrend.xyaxis",
        materialIcon = { Icons.Rounded.TrendingUp },
        sfSymbolCode = 0xF534
    )
    
    /**
     * Maps Tune to "slider.horizontal.3" and 0xF7DC.
     */
    val Tune = AppIcon(
        name = "Tune",
        symbolName = "slider.horizontal.3",
        materialIcon = { Icons.Rounded.Tune },
        sfSymbolCode = 0xF7DC
    )
    
    /**
     * Maps UnfoldMore to "chevron.up.chevron.down" and 0xF5E6, next to "chevron.up" at 0xF5E5.
     */
    val UnfoldMore = AppIcon(
        name = "UnfoldMore",
        symbolName = "chevron.up.chevron.down",
        materialIcon = { Icons.Rounded.UnfoldMore },
        sfSymbolCode = 0xF5E6
    )
    
    /**
     * Maps Widgets to "square.grid.2x2" and 0xF804.
     */
    val Widgets = AppIcon(
        name = "Widgets",
        symbolName = "square.grid.2x2",
        materialIcon = { Icons.Rounded.Widgets },
        sfSymbolCode = 0xF804
    )
    
    /**
     * Maps WorkspacePremium to "rosette" and 0xF7C4; last entry, listed last in `all` as well.
     */
    val WorkspacePremium = AppIcon(
        name = "WorkspacePremium",
        symbolName = "rosette",
        materialIcon = { Icons.Rounded.WorkspacePremium },
        sfSymbolCode = 0xF7C4
    )
    
    /**
     * All available icons.
     */
    val all: List<AppIcon> by lazy {
        // Built once on the first read of `all`, under the lazy delegate's default synchronized
        // mode, then cached. Since the entries have been initialised by the time any outside code
        // reads `all`, the list holds 198 filled references, and an entry declared below it would
        // still be captured, unlike with a plain initialiser run in textual order. A new entry
        // appears here only if added by hand. The getters below are not in it, so looking up
        // "retry" by name finds nothing.
        listOf(
            Delete, More, MoreVert, Share, Folder, Edit, Compose, Notes, Copy, Close,
            Back, Search, Mic, Add, Import, ThumbUp, ThumbDown, Refresh, TextSize, Check,
            ChevronDown, People, Team, Link, Sort, ArrowBackFilled, ArrowForwardFilled, Article, KeyboardArrowRight, Note,
            SendFilled, TrendingUpFilled, Chat, FormatAlignLeft, FormatAlignRight, FormatListBulleted, Label, SortOutlined, VolumeUp, ArrowForwardRounded,
            Help, Logout, SendRounded, AddFilled, Analytics, Assessment, AudioFile, AutoAwesomeFilled, Autorenew, CheckFilled,
            Checklist, CircleFilled, CloseFilled, DeleteFilled, DescriptionFilled, Download, EditFilled, EmailFilled, Error, ErrorOutlineFilled,
            FileOpen, GetAppFilled, GraphicEqFilled, Highlight, InfoFilled, KeyboardArrowDownFilled, KeyboardArrowUpFilled, LightbulbFilled, MicFilled, Mood,
            Notifications, Pause, PauseCircleFilled, PlayArrow, PlayCircleFilled, SaveAlt, SecurityFilled, ShareFilled, ShoppingCart, StarFilled,
            Stop, SummarizeFilled, Sync, TranslateFilled, Verified, VerifiedUser, WarningFilled, Work, AddOutlined, AutoAwesomeOutlined,
            CheckCircleOutlined, ChevronRight, CircleOutlined, CloseOutlined, Code, DeleteOutlined, DeleteSweepOutlined, DescriptionOutlined, EditOutlined, EmailOutlined,
            FolderOutlined, FormatAlignCenter, FormatBold, FormatItalic, FormatListNumbered, FormatSize, FormatStrikethrough, FormatUnderlined, GroupsOutlined, InfoOutlined,
            LinkOutlined, LinkOff, MicOutlined, NotificationsActive, PeopleOutlined, PersonOutlined, Phone, RefreshOutlined, SearchOutlined, ShareOutlined,
            ShieldOutlined, StarBorder, SwapHoriz, TextDecrease, TextIncrease, ThumbDownOutlined, ThumbUpOutlined, Upload, Visibility, WarningOutlined,
            AccessTime, AccountCircle, ArrowBackIosNew, AutoAwesomeRounded, PlayFill, PauseFill, GoBackward10, GoForward10, Bolt, Business,
            CalendarMonth, CalendarToday, Call, ChatBubble, ChatBubbleOutline, CheckCircleRounded, Computer, CopyAll, CreditCard, DarkMode,
            DeleteSweepRounded, DescriptionRounded, DragHandle, EmailRounded, ErrorOutlineRounded, Feedback, FileUpload, Flag, FolderRounded, Forum,
            GeneratingTokens, GetAppRounded, GraphicEqRounded, Group, Handshake, History, IosShare, KeyboardArrowUpRounded, Language, LightbulbRounded,
            Lock, Menu, MenuBook, MoreVertRounded, NorthEast, PersonRounded, PersonOff, PrivacyTip, Quiz, RecordVoiceOver,
            Replay, Schedule, School, SecurityRounded, ShieldRounded, StarRounded, Storage, SummarizeRounded, SwipeDown, Timeline,
            Today, ToggleOn, TranslateRounded, TrendingUpRounded, Tune, UnfoldMore, Widgets, WorkspacePremium
        )
    }

    /*
     * The names the screens use in camelCase (and a few other spellings), each the same AppIcon
     * as the entry above it names. They are getters, so `all` keeps one entry per icon; their JVM
     * names carry an `Alias` suffix because `getCheck()` is already `Check`'s getter.
     */
    @get:JvmName("CloseLargeAlias") val CloseLarge: AppIcon get() = Close
    /**
     * Returns DeleteOutlined, so the instance's own name string stays "DeleteOutlined". Like all
     * getters here, it reads the stored property on each call and creates nothing new.
     */
    @get:JvmName("TrashOutlineAlias") val TrashOutline: AppIcon get() = DeleteOutlined
    /**
     * Identity holds across spellings: `add === Add`, so screens mixing the two compare equal.
     */
    @get:JvmName("addAlias") val add: AppIcon get() = Add
    @get:JvmName("addFilledAlias") val addFilled: AppIcon get() = AddFilled
    @get:JvmName("addOutlinedAlias") val addOutlined: AppIcon get() = AddOutlined
    /**
     * analytics and assessment point to different entries even though both carry "chart.bar".
     */
    @get:JvmName("analyticsAlias") val analytics: AppIcon get() = Analytics
    @get:JvmName("arrowBackIosNewAlias") val arrowBackIosNew: AppIcon get() = ArrowBackIosNew
    @get:JvmName("arrowForwardFilledAlias") val arrowForwardFilled: AppIcon get() = ArrowForwardFilled
    @get:JvmName("arrowForwardRoundedAlias") val arrowForwardRounded: AppIcon get() = ArrowForwardRounded
    @get:JvmName("articleAlias") val article: AppIcon get() = Article
    @get:JvmName("assessmentAlias") val assessment: AppIcon get() = Assessment
    @get:JvmName("autoAwesomeOutlinedAlias") val autoAwesomeOutlined: AppIcon get() = AutoAwesomeOutlined
    @get:JvmName("autoAwesomeRoundedAlias") val autoAwesomeRounded: AppIcon get() = AutoAwesomeRounded
    /**
     * Snake-case spelling kept as it stands; it returns the Filled sparkles entry, not the
     * Outlined or Rounded one.
     */
    @get:JvmName("auto_awesomeAlias") val auto_awesome: AppIcon get() = AutoAwesomeFilled
    @get:JvmName("autorenewAlias") val autorenew: AppIcon get() = Autorenew
    /**
     * Returns Back, the AutoMirrored Rounded arrow, not ArrowBackFilled or ArrowBackIosNew.
     */
    @get:JvmName("backAlias") val back: AppIcon get() = Back
    @get:JvmName("calendarTodayAlias") val calendarToday: AppIcon get() = CalendarToday
    @get:JvmName("chatAlias") val chat: AppIcon get() = Chat
    /**
     * Without the JvmName this getter would compile to getCheck(), the same signature as Check's
     * getter.
     */
    @get:JvmName("checkAlias") val check: AppIcon get() = Check
    @get:JvmName("checkCircleOutlinedAlias") val checkCircleOutlined: AppIcon get() = CheckCircleOutlined
    @get:JvmName("checkCircleRoundedAlias") val checkCircleRounded: AppIcon get() = CheckCircleRounded
    @get:JvmName("checkFilledAlias") val checkFilled: AppIcon get() = CheckFilled
    @get:JvmName("checklistAlias") val checklist: AppIcon get() = Checklist
    @get:JvmName("chevronDownAlias") val chevronDown: AppIcon get() = ChevronDown
    @get:JvmName("chevronRightAlias") val chevronRight: AppIcon get() = ChevronRight
    /**
     * Second getter for Close besides CloseLarge; both return the Rounded xmark.
     */
    @get:JvmName("closeAlias") val close: AppIcon get() = Close
    @get:JvmName("closeFilledAlias") val closeFilled: AppIcon get() = CloseFilled
    @get:JvmName("closeOutlinedAlias") val closeOutlined: AppIcon get() = CloseOutlined
    @get:JvmName("composeAlias") val compose: AppIcon get() = Compose
    @get:JvmName("copyAlias") val copy: AppIcon get() = Copy
    @get:JvmName("copyAllAlias") val copyAll: AppIcon get() = CopyAll
    @get:JvmName("creditCardAlias") val creditCard: AppIcon get() = CreditCard
    /**
     * Returns the Rounded trash; TrashOutline returns the Outlined one.
     */
    @get:JvmName("deleteAlias") val delete: AppIcon get() = Delete
    @get:JvmName("deleteSweepOutlinedAlias") val deleteSweepOutlined: AppIcon get() = DeleteSweepOutlined
    @get:JvmName("descriptionFilledAlias") val descriptionFilled: AppIcon get() = DescriptionFilled
    @get:JvmName("descriptionOutlinedAlias") val descriptionOutlined: AppIcon get() = DescriptionOutlined
    @get:JvmName("editAlias") val edit: AppIcon get() = Edit
    @get:JvmName("editFilledAlias") val editFilled: AppIcon get() = EditFilled
    @get:JvmName("editOutlinedAlias") val editOutlined: AppIcon get() = EditOutlined
    @get:JvmName("emailFilledAlias") val emailFilled: AppIcon get() = EmailFilled
    @get:JvmName("emailOutlinedAlias") val emailOutlined: AppIcon get() = EmailOutlined
    /**
     * Returns the filled error circle; errorOutlineRounded returns the outline variant.
     */
    @get:JvmName("errorAlias") val error: AppIcon get() = Error
    @get:JvmName("errorOutlineRoundedAlias") val errorOutlineRounded: AppIcon get() = ErrorOutlineRounded
    /**
     * Spelling differs from its target: expandMore returns KeyboardArrowDownFilled rather than
     * ChevronDown.
     */
    @get:JvmName("expandMoreAlias") val expandMore: AppIcon get() = KeyboardArrowDownFilled
    @get:JvmName("folderAlias") val folder: AppIcon get() = Folder
    @get:JvmName("folderOutlinedAlias") val folderOutlined: AppIcon get() = FolderOutlined
    @get:JvmName("folderRoundedAlias") val folderRounded: AppIcon get() = FolderRounded
    @get:JvmName("forumAlias") val forum: AppIcon get() = Forum
    /**
     * forward10 and goForward10 both return GoForward10, so either spelling gives the same
     * instance.
     */
    @get:JvmName("forward10Alias") val forward10: AppIcon get() = GoForward10
    @get:JvmName("generatingTokensAlias") val generatingTokens: AppIcon get() = GeneratingTokens
    @get:JvmName("getAppRoundedAlias") val getAppRounded: AppIcon get() = GetAppRounded
    /**
     * goBackward10 and replay10 both return GoBackward10.
     */
    @get:JvmName("goBackward10Alias") val goBackward10: AppIcon get() = GoBackward10
    @get:JvmName("goForward10Alias") val goForward10: AppIcon get() = GoForward10
    @get:JvmName("graphicEqFilledAlias") val graphicEqFilled: AppIcon get() = GraphicEqFilled
    @get:JvmName("groupAlias") val group: AppIcon get() = Group
    @get:JvmName("groupsOutlinedAlias") val groupsOutlined: AppIcon get() = GroupsOutlined
    @get:JvmName("highlightAlias") val highlight: AppIcon get() = Highlight
    @get:JvmName("historyAlias") val history: AppIcon get() = History
    @get:JvmName("infoFilledAlias") val infoFilled: AppIcon get() = InfoFilled
    @get:JvmName("iosShareAlias") val iosShare: AppIcon get() = IosShare
    @get:JvmName("keyboardArrowUpRoundedAlias") val keyboardArrowUpRounded: AppIcon get() = KeyboardArrowUpRounded
    @get:JvmName("lightbulbFilledAlias") val lightbulbFilled: AppIcon get() = LightbulbFilled
    @get:JvmName("linkOutlinedAlias") val linkOutlined: AppIcon get() = LinkOutlined
    @get:JvmName("lockAlias") val lock: AppIcon get() = Lock
    @get:JvmName("logoutAlias") val logout: AppIcon get() = Logout
    /**
     * Returns the Rounded microphone; micFilled returns the Filled one and no getter returns
     * MicOutlined.
     */
    @get:JvmName("micAlias") val mic: AppIcon get() = Mic
    @get:JvmName("micFilledAlias") val micFilled: AppIcon get() = MicFilled
    @get:JvmName("moodAlias") val mood: AppIcon get() = Mood
    /**
     * more returns the horizontal More entry; moreVert and moreVertRounded return the vertical
     * ones.
     */
    @get:JvmName("moreAlias") val more: AppIcon get() = More
    @get:JvmName("moreVertAlias") val moreVert: AppIcon get() = MoreVert
    @get:JvmName("moreVertRoundedAlias") val moreVertRounded: AppIcon get() = MoreVertRounded
    @get:JvmName("noteAlias") val note: AppIcon get() = Note
    @get:JvmName("pauseAlias") val pause: AppIcon get() = Pause
    @get:JvmName("pauseCircleFilledAlias") val pauseCircleFilled: AppIcon get() = PauseCircleFilled
    /**
     * pauseFill returns the Rounded pause and pause returns the Filled one, both under
     * "pause.fill".
     */
    @get:JvmName("pauseFillAlias") val pauseFill: AppIcon get() = PauseFill
    @get:JvmName("peopleAlias") val people: AppIcon get() = People
    @get:JvmName("peopleOutlinedAlias") val peopleOutlined: AppIcon get() = PeopleOutlined
    @get:JvmName("personOffAlias") val personOff: AppIcon get() = PersonOff
    @get:JvmName("personRoundedAlias") val personRounded: AppIcon get() = PersonRounded
    @get:JvmName("phoneAlias") val phone: AppIcon get() = Phone
    @get:JvmName("playArrowAlias") val playArrow: AppIcon get() = PlayArrow
    @get:JvmName("playCircleFilledAlias") val playCircleFilled: AppIcon get() = PlayCircleFilled
    /**
     * playFill returns the Rounded play and playArrow the Filled one.
     */
    @get:JvmName("playFillAlias") val playFill: AppIcon get() = PlayFill
    @get:JvmName("refreshOutlinedAlias") val refreshOutlined: AppIcon get() = RefreshOutlined
    /**
     * Returns Replay, whose glyph and symbol differ from the GoBackward10 entry that replay10
     * returns.
     */
    @get:JvmName("replayAlias") val replay: AppIcon get() = Replay
    /**
     * Spelling differs from its target: replay10 returns GoBackward10.
     */
    @get:JvmName("replay10Alias") val replay10: AppIcon get() = GoBackward10
    /**
     * Returns Refresh, so the AppIcon reached as retry carries the name "Refresh".
     */
    @get:JvmName("retryAlias") val retry: AppIcon get() = Refresh
    @get:JvmName("saveAltAlias") val saveAlt: AppIcon get() = SaveAlt
    @get:JvmName("searchAlias") val search: AppIcon get() = Search
    @get:JvmName("searchOutlinedAlias") val searchOutlined: AppIcon get() = SearchOutlined
    @get:JvmName("sendFilledAlias") val sendFilled: AppIcon get() = SendFilled
    /**
     * Returns the Rounded Share; shareOutlined returns the Outlined one and no getter returns
     * ShareFilled.
     */
    @get:JvmName("shareAlias") val share: AppIcon get() = Share
    @get:JvmName("shareOutlinedAlias") val shareOutlined: AppIcon get() = ShareOutlined
    @get:JvmName("shoppingCartAlias") val shoppingCart: AppIcon get() = ShoppingCart
    @get:JvmName("sortOutlinedAlias") val sortOutlined: AppIcon get() = SortOutlined
    @get:JvmName("stopAlias") val stop: AppIcon get() = Stop
    @get:JvmName("summarizeFilledAlias") val summarizeFilled: AppIcon get() = SummarizeFilled
    /**
     * Returns Team, the Rounded Groups glyph under "person.3".
     */
    @get:JvmName("teamAlias") val team: AppIcon get() = Team
    @get:JvmName("textSizeAlias") val textSize: AppIcon get() = TextSize
    @get:JvmName("thumbDownAlias") val thumbDown: AppIcon get() = ThumbDown
    @get:JvmName("thumbDownOutlinedAlias") val thumbDownOutlined: AppIcon get() = ThumbDownOutlined
    @get:JvmName("thumbUpAlias") val thumbUp: AppIcon get() = ThumbUp
    @get:JvmName("thumbUpOutlinedAlias") val thumbUpOutlined: AppIcon get() = ThumbUpOutlined
    @get:JvmName("translateFilledAlias") val translateFilled: AppIcon get() = TranslateFilled
    @get:JvmName("trendingUpFilledAlias") val trendingUpFilled: AppIcon get() = TrendingUpFilled
    @get:JvmName("uploadAlias") val upload: AppIcon get() = Upload
    @get:JvmName("visibilityAlias") val visibility: AppIcon get() = Visibility
    /**
     * Returns an entry whose code is null, so callers reading the code through this getter see
     * null.
     */
    @get:JvmName("volumeUpAlias") val volumeUp: AppIcon get() = VolumeUp
    @get:JvmName("warningFilledAlias") val warningFilled: AppIcon get() = WarningFilled
    /**
     * Last getter; it returns Work, and like the others it adds nothing to `all`.
     */
    @get:JvmName("workAlias") val work: AppIcon get() = Work
}
