/*
 * Declares one lazily built DrawableResource per image as an extension property on Res.drawable,
 * plus a function that copies all of them into a caller's map by name. Each property joins the
 * shared MD prefix with a drawable/ file name to form the single path it points at. Callers can
 * read a property directly for compile-time access, or call the collector once and look images up
 * by string. The only shared value is the MD prefix; the properties hold no mutable state of their
 * own.
 */
package zentetro.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Shared prefix placed before every path below through string templates. For add_filled the full
 * path becomes composeResources/zentetro.composeapp.generated.resources/drawable/add_filled.xml.
 * The prefix ends with a slash, and each path continues directly with drawable/ with no separator
 * added, so dropping that slash would fuse the two folder names. Being private, it is visible only
 * inside this file.
 */
private val MD: String = "composeResources/zentetro.composeapp.generated.resources/"

/**
 * Each accessor is a lazy extension property, so the DrawableResource is built on first read and
 * then reused. The pattern repeats for every entry below: one ResourceItem with an empty qualifier
 * set, meaning the same file serves every locale, theme and density.
 */
@ResourceContentHash(-283734238)
internal val Res.drawable.add_outlined: DrawableResource by lazy {
      // The first argument is the resource id, "drawable:" plus the accessor name. The second is
      // the set of file variants; the -1, -1 after each path are the offset and size, and -1 means
      // the whole file is read instead of a slice.
      DrawableResource(
  "drawable:add_outlined",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/add_outlined.xml", -1, -1),
    )
)
}

/**
 * by lazy uses Kotlin's default synchronized mode. If two threads read add_filled for the first
 * time at once, only one DrawableResource is built, and both threads get that same instance.
 */
@ResourceContentHash(-1097839117)
internal val Res.drawable.add_filled: DrawableResource by lazy {
      // add_outlined and add_filled are two separate resources with separate files. Switching
      // between the outlined and filled look means reading the other property, since neither entry
      // carries a qualifier that could pick one automatically.
      DrawableResource(
  "drawable:add_filled",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/add_filled.xml", -1, -1),
    )
)
}

/**
 * The name and the path differ here: the accessor uses underscores, but the file is
 * compose-multiplatform.xml with a hyphen. Renaming the file needs the path string changed too,
 * since nothing ties the two together.
 */
@ResourceContentHash(660326480)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )
)
}

@ResourceContentHash(119106996)
internal val Res.drawable.home_outlined: DrawableResource by lazy {
      // home, settings and add each come as an _outlined and a _filled entry sharing a stem. A key
      // for the collected map can therefore be built as stem plus suffix, e.g. "home" + "_filled"
      // gives home_filled.
      DrawableResource(
  "drawable:home_outlined",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/home_outlined.xml", -1, -1),
    )
)
}

@ResourceContentHash(414352572)
internal val Res.drawable.home_filled: DrawableResource by lazy {
      DrawableResource(
  "drawable:home_filled",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/home_filled.xml", -1, -1),
    )
)
}

@ResourceContentHash(-472049560)
internal val Res.drawable.settings_outlined: DrawableResource by lazy {
      DrawableResource(
  "drawable:settings_outlined",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/settings_outlined.xml", -1, -1),
    )
)
}

@ResourceContentHash(-2088982871)
internal val Res.drawable.settings_filled: DrawableResource by lazy {
      DrawableResource(
  "drawable:settings_filled",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/settings_filled.xml", -1, -1),
    )
)
}

@ResourceContentHash(-251381597)
internal val Res.drawable.facebook_logo_primary: DrawableResource by lazy {
      DrawableResource(
  "drawable:facebook_logo_primary",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/facebook_logo_primary.xml", -1, -1),
    )
)
}

@ResourceContentHash(393728119)
internal val Res.drawable.ic_apple: DrawableResource by lazy {
      // ic_apple is a separate entry from apple_pone_ic and from the two
      // sign_in_with_apple_logo_only files further down. Each has its own key and path, so
      // replacing one file leaves the others unchanged.
      DrawableResource(
  "drawable:ic_apple",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_apple.xml", -1, -1),
    )
)
}

/**
 * Kotlin identifiers cannot start with a digit, so the accessor and its key carry a leading
 * underscore. The file on disk keeps its hyphens: 3d-render-blue-gift.webp. Match the file by the
 * path string, not by the property name.
 */
@ResourceContentHash(255696706)
internal val Res.drawable._3d_render_blue_gift: DrawableResource by lazy {
      DrawableResource(
  "drawable:_3d_render_blue_gift",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/3d-render-blue-gift.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1549190182)
internal val Res.drawable.ic_gift: DrawableResource by lazy {
      // ic_gift points at an .xml file, while _3d_render_blue_gift above is a .webp. Both are
      // exposed through the same DrawableResource type, so only the path string records the
      // format.
      DrawableResource(
  "drawable:ic_gift",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_gift.xml", -1, -1),
    )
)
}

@ResourceContentHash(-138307412)
internal val Res.drawable.forward_10: DrawableResource by lazy {
      // forward_10 and replay_10 keep their trailing digits in the accessor, the key and the file
      // name alike. Because the digits come last, no leading underscore is needed, unlike
      // _3d_render_blue_gift.
      DrawableResource(
  "drawable:forward_10",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/forward_10.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1810885290)
internal val Res.drawable.ic_google: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_google",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_google.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1967478241)
internal val Res.drawable.ic_verified: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_verified",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_verified.xml", -1, -1),
    )
)
}

@ResourceContentHash(1532992010)
internal val Res.drawable.replay_10: DrawableResource by lazy {
      DrawableResource(
  "drawable:replay_10",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/replay_10.xml", -1, -1),
    )
)
}

@ResourceContentHash(812215076)
internal val Res.drawable.ic_no_results: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_no_results",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_no_results.xml", -1, -1),
    )
)
}

@ResourceContentHash(1019887)
internal val Res.drawable.android_call_1: DrawableResource by lazy {
      // android_call_1 to android_call_5 are five independent .webp entries with no list or index
      // over them. Code that steps through the series must name each property or build the key
      // string, e.g. n = 4 gives "android_call_4".
      DrawableResource(
  "drawable:android_call_1",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_call_1.webp", -1, -1),
    )
)
}

@ResourceContentHash(1399821251)
internal val Res.drawable.android_call_2: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_call_2",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_call_2.webp", -1, -1),
    )
)
}

@ResourceContentHash(-40680544)
internal val Res.drawable.android_call_3: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_call_3",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_call_3.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1835394440)
internal val Res.drawable.android_call_4: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_call_4",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_call_4.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1563614883)
internal val Res.drawable.android_call_5: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_call_5",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_call_5.webp", -1, -1),
    )
)
}

@ResourceContentHash(1848916259)
internal val Res.drawable.ic_launcher_playstore: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_launcher_playstore",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_launcher_playstore.png", -1, -1),
    )
)
}

@ResourceContentHash(291406373)
internal val Res.drawable.android_onboarding_grow: DrawableResource by lazy {
      // The android_ and ios_ onboarding images all sit in this common set with no platform
      // qualifier. Both kinds are therefore available on every platform, and choosing between,
      // e.g., android_onboarding_grow and ios_onboarding_grow is left to the code that reads them.
      DrawableResource(
  "drawable:android_onboarding_grow",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_onboarding_grow.png", -1, -1),
    )
)
}

@ResourceContentHash(1371110440)
internal val Res.drawable.android_onboarding_insights: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_onboarding_insights",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_onboarding_insights.png", -1, -1),
    )
)
}

@ResourceContentHash(-1500045143)
internal val Res.drawable.android_onboarding_record: DrawableResource by lazy {
      DrawableResource(
  "drawable:android_onboarding_record",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/android_onboarding_record.png", -1, -1),
    )
)
}

@ResourceContentHash(-395724073)
internal val Res.drawable.apple_pone_ic: DrawableResource by lazy {
      DrawableResource(
  "drawable:apple_pone_ic",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/apple_pone_ic.webp", -1, -1),
    )
)
}

@ResourceContentHash(1362929611)
internal val Res.drawable.call_rec_1: DrawableResource by lazy {
      // call_rec_1 through call_rec_5 follow the same numbered pattern as android_call_1 to
      // android_call_5, also as .webp files. Each number is its own property and its own key.
      DrawableResource(
  "drawable:call_rec_1",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/call_rec_1.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1364948306)
internal val Res.drawable.call_rec_2: DrawableResource by lazy {
      DrawableResource(
  "drawable:call_rec_2",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/call_rec_2.webp", -1, -1),
    )
)
}

@ResourceContentHash(1946891794)
internal val Res.drawable.call_rec_3: DrawableResource by lazy {
      DrawableResource(
  "drawable:call_rec_3",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/call_rec_3.webp", -1, -1),
    )
)
}

@ResourceContentHash(-306616329)
internal val Res.drawable.call_rec_4: DrawableResource by lazy {
      DrawableResource(
  "drawable:call_rec_4",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/call_rec_4.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1882906072)
internal val Res.drawable.call_rec_5: DrawableResource by lazy {
      DrawableResource(
  "drawable:call_rec_5",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/call_rec_5.webp", -1, -1),
    )
)
}

@ResourceContentHash(1193949363)
internal val Res.drawable.pattern: DrawableResource by lazy {
      // pattern and pattern3 are the only .jpg entries here. A key lookup is exact, not a prefix
      // search, so "pattern" returns only this entry and never pattern3.
      DrawableResource(
  "drawable:pattern",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/pattern.jpg", -1, -1),
    )
)
}

@ResourceContentHash(-1343213787)
internal val Res.drawable.pattern3: DrawableResource by lazy {
      DrawableResource(
  "drawable:pattern3",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/pattern3.jpg", -1, -1),
    )
)
}

@ResourceContentHash(-1693182030)
internal val Res.drawable.diamond_24dp_e8eaed: DrawableResource by lazy {
      // The accessor, the key and the file all carry the full name, trailing segment included. The
      // three must be renamed together, or the map key and the path drift apart.
      DrawableResource(
  "drawable:diamond_24dp_e8eaed",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/diamond_24dp_e8eaed.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1635747952)
internal val Res.drawable.il_work_time: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_work_time",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_work_time.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1242404055)
internal val Res.drawable.il_tasks: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_tasks",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_tasks.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1177484218)
internal val Res.drawable.il_power_of_ai_transcriptions: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_power_of_ai_transcriptions",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_power_of_ai_transcriptions.xml", -1, -1),
    )
)
}

@ResourceContentHash(270219587)
internal val Res.drawable.il_mind_map: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_mind_map",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_mind_map.xml", -1, -1),
    )
)
}

@ResourceContentHash(1504570372)
internal val Res.drawable.il_privacy: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_privacy",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_privacy.xml", -1, -1),
    )
)
}

@ResourceContentHash(-234661547)
internal val Res.drawable.il_empty: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_empty",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_empty.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1504607831)
internal val Res.drawable.ic_notification_permission: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_notification_permission",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_notification_permission.xml", -1, -1),
    )
)
}

@ResourceContentHash(-112761489)
internal val Res.drawable.ic_record_audio_permission: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_record_audio_permission",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_record_audio_permission.xml", -1, -1),
    )
)
}

@ResourceContentHash(2000648249)
internal val Res.drawable.parrot_ai_chat_assistant: DrawableResource by lazy {
      DrawableResource(
  "drawable:parrot_ai_chat_assistant",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/parrot_ai_chat_assistant.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1788258183)
internal val Res.drawable.ios_onboarding_grow: DrawableResource by lazy {
      // These use the same three stems as the android_onboarding entries (grow, insights, record),
      // each as a .png. A key can be formed as a platform prefix plus a stem, e.g.
      // "ios_onboarding_" + "record".
      DrawableResource(
  "drawable:ios_onboarding_grow",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ios_onboarding_grow.png", -1, -1),
    )
)
}

@ResourceContentHash(-1720638537)
internal val Res.drawable.ios_onboarding_insights: DrawableResource by lazy {
      DrawableResource(
  "drawable:ios_onboarding_insights",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ios_onboarding_insights.png", -1, -1),
    )
)
}

@ResourceContentHash(-1986740724)
internal val Res.drawable.ios_onboarding_record: DrawableResource by lazy {
      DrawableResource(
  "drawable:ios_onboarding_record",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ios_onboarding_record.png", -1, -1),
    )
)
}

/**
 * Names ending in _3D keep the capital D in both the accessor and the key, while the file name
 * uses "-3D" with a hyphen. A lookup by key is case-sensitive, so "onboarding_parrot_3d" would not
 * be found.
 */
@ResourceContentHash(-1338535872)
internal val Res.drawable.onboarding_parrot_3D: DrawableResource by lazy {
      DrawableResource(
  "drawable:onboarding_parrot_3D",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/onboarding_parrot-3D.png", -1, -1),
    )
)
}

/**
 * The onboarding parrot images mix formats: the first is .png, these three are .webp. Changing a
 * file's format means updating the extension in its path string, because the path is matched
 * exactly.
 */
@ResourceContentHash(-50719746)
internal val Res.drawable.onboarding_parrot_holding_notes_3D: DrawableResource by lazy {
      DrawableResource(
  "drawable:onboarding_parrot_holding_notes_3D",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/onboarding_parrot_holding_notes-3D.webp", -1, -1),
    )
)
}

@ResourceContentHash(-360981378)
internal val Res.drawable.onboarding_parrot_waving_congrats_3D: DrawableResource by lazy {
      DrawableResource(
  "drawable:onboarding_parrot_waving_congrats_3D",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/onboarding_parrot_waving_congrats-3D.webp", -1, -1),
    )
)
}

@ResourceContentHash(-1943779517)
internal val Res.drawable.onboarding_parrot_waving_hi_3D: DrawableResource by lazy {
      DrawableResource(
  "drawable:onboarding_parrot_waving_hi_3D",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/onboarding_parrot_waving_hi-3D.webp", -1, -1),
    )
)
}

@ResourceContentHash(-344551007)
internal val Res.drawable.il_premium_user: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_premium_user",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_premium_user.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1619059390)
internal val Res.drawable.il_ai_mentor: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_ai_mentor",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_ai_mentor.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1568006993)
internal val Res.drawable.speech_to_text_24dp: DrawableResource by lazy {
      DrawableResource(
  "drawable:speech_to_text_24dp",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/speech_to_text_24dp.xml", -1, -1),
    )
)
}

@ResourceContentHash(1718385286)
internal val Res.drawable.il_completed: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_completed",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_completed.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1532927849)
internal val Res.drawable.il_statistics: DrawableResource by lazy {
      DrawableResource(
  "drawable:il_statistics",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/il_statistics.xml", -1, -1),
    )
)
}

@ResourceContentHash(-994863748)
internal val Res.drawable.sign_in_with_apple_logo_only_black_circle: DrawableResource by lazy {
      // The black-circle and white-circle variants are two keys, not one resource with a theme
      // qualifier. With an empty qualifier set, the library has nothing to switch between them by
      // dark or light mode, so the caller has to choose the property.
      DrawableResource(
  "drawable:sign_in_with_apple_logo_only_black_circle",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/sign_in_with_apple_logo_only_black_circle.xml", -1, -1),
    )
)
}

@ResourceContentHash(457877628)
internal val Res.drawable.sign_in_with_apple_logo_only_white_circle: DrawableResource by lazy {
      DrawableResource(
  "drawable:sign_in_with_apple_logo_only_white_circle",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/sign_in_with_apple_logo_only_white_circle.xml", -1, -1),
    )
)
}

@ResourceContentHash(-827118802)
internal val Res.drawable.arrow_left: DrawableResource by lazy {
      DrawableResource(
  "drawable:arrow_left",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/arrow_left.xml", -1, -1),
    )
)
}

@ResourceContentHash(-476596965)
internal val Res.drawable.close_icon: DrawableResource by lazy {
      // close_icon and ic_close are distinct entries with distinct files, even though the names
      // look alike. Changing one file leaves code that reads the other property unaffected.
      DrawableResource(
  "drawable:close_icon",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/close_icon.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1269446826)
internal val Res.drawable.ic_close: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_close",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_close.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1127926095)
internal val Res.drawable.ic_info: DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_info",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_info.xml", -1, -1),
    )
)
}

@ResourceContentHash(1005656121)
internal val Res.drawable.refresh_24dp: DrawableResource by lazy {
      DrawableResource(
  "drawable:refresh_24dp",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/refresh_24dp.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1944559463)
internal val Res.drawable.select_icon: DrawableResource by lazy {
      DrawableResource(
  "drawable:select_icon",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/select_icon.xml", -1, -1),
    )
)
}

@ResourceContentHash(1828719094)
internal val Res.drawable.sidebar_icon: DrawableResource by lazy {
      DrawableResource(
  "drawable:sidebar_icon",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/sidebar_icon.xml", -1, -1),
    )
)
}

@ResourceContentHash(1725454753)
internal val Res.drawable.sort_list: DrawableResource by lazy {
      DrawableResource(
  "drawable:sort_list",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/sort_list.xml", -1, -1),
    )
)
}

/**
 * Adds every drawable in this file to the caller's map, keyed by the accessor name without the
 * "drawable:" prefix; e.g. "ic_google" maps to Res.drawable.ic_google. The map is mutated in place
 * and nothing is returned. Reading each property here triggers its lazy initializer, so after this
 * call every DrawableResource in the file exists. put overwrites, so if the map already holds one
 * of these keys, the entry from this file wins.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key strings must stay equal to the property names above. A renamed accessor with an old
  // key still compiles, but any lookup by name would then return the resource under a stale key.
  map.put("add_outlined", Res.drawable.add_outlined)
  // Each call reads a property, which runs its lazy block the first time. A later direct read of
  // Res.drawable.add_filled returns the same object that was stored here.
  map.put("add_filled", Res.drawable.add_filled)
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("home_outlined", Res.drawable.home_outlined)
  map.put("home_filled", Res.drawable.home_filled)
  map.put("settings_outlined", Res.drawable.settings_outlined)
  map.put("settings_filled", Res.drawable.settings_filled)
  map.put("facebook_logo_primary", Res.drawable.facebook_logo_primary)
  map.put("ic_apple", Res.drawable.ic_apple)
  // The key keeps the leading underscore of the accessor, so a name lookup must use
  // "_3d_render_blue_gift", not the file name.
  map.put("_3d_render_blue_gift", Res.drawable._3d_render_blue_gift)
  map.put("ic_gift", Res.drawable.ic_gift)
  // Keys are compared whole, so these are found only as "forward_10" and "replay_10". A lookup for
  // "forward" alone returns null.
  map.put("forward_10", Res.drawable.forward_10)
  map.put("ic_google", Res.drawable.ic_google)
  map.put("ic_verified", Res.drawable.ic_verified)
  map.put("replay_10", Res.drawable.replay_10)
  map.put("ic_no_results", Res.drawable.ic_no_results)
  // The numbered entries go in one by one. Building a key from a number only works for 1 to 5,
  // e.g. n = 6 gives "android_call_6", which this function never puts, so get returns null.
  map.put("android_call_1", Res.drawable.android_call_1)
  map.put("android_call_2", Res.drawable.android_call_2)
  map.put("android_call_3", Res.drawable.android_call_3)
  map.put("android_call_4", Res.drawable.android_call_4)
  map.put("android_call_5", Res.drawable.android_call_5)
  map.put("ic_launcher_playstore", Res.drawable.ic_launcher_playstore)
  // A platform-chosen lookup can build these keys at runtime. For example, "android" +
  // "_onboarding_" + "grow" gives android_onboarding_grow here, and "ios" instead gives the
  // matching entry put further down.
  map.put("android_onboarding_grow", Res.drawable.android_onboarding_grow)
  map.put("android_onboarding_insights", Res.drawable.android_onboarding_insights)
  map.put("android_onboarding_record", Res.drawable.android_onboarding_record)
  // The key is spelled exactly as the accessor, apple_pone_ic. A lookup under any other spelling
  // returns null from the map.
  map.put("apple_pone_ic", Res.drawable.apple_pone_ic)
  map.put("call_rec_1", Res.drawable.call_rec_1)
  map.put("call_rec_2", Res.drawable.call_rec_2)
  map.put("call_rec_3", Res.drawable.call_rec_3)
  map.put("call_rec_4", Res.drawable.call_rec_4)
  map.put("call_rec_5", Res.drawable.call_rec_5)
  // pattern and pattern3 are separate keys, so putting pattern leaves any pattern3 entry
  // untouched.
  map.put("pattern", Res.drawable.pattern)
  map.put("pattern3", Res.drawable.pattern3)
  map.put("diamond_24dp_e8eaed", Res.drawable.diamond_24dp_e8eaed)
  map.put("il_work_time", Res.drawable.il_work_time)
  map.put("il_tasks", Res.drawable.il_tasks)
  map.put("il_power_of_ai_transcriptions", Res.drawable.il_power_of_ai_transcriptions)
  map.put("il_mind_map", Res.drawable.il_mind_map)
  map.put("il_privacy", Res.drawable.il_privacy)
  map.put("il_empty", Res.drawable.il_empty)
  map.put("ic_notification_permission", Res.drawable.ic_notification_permission)
  map.put("ic_record_audio_permission", Res.drawable.ic_record_audio_permission)
  map.put("parrot_ai_chat_assistant", Res.drawable.parrot_ai_chat_assistant)
  // These three keys share their stems with the android_onboarding keys above. Because the
  // prefixes differ, none of these puts replaces an android entry.
  map.put("ios_onboarding_grow", Res.drawable.ios_onboarding_grow)
  map.put("ios_onboarding_insights", Res.drawable.ios_onboarding_insights)
  map.put("ios_onboarding_record", Res.drawable.ios_onboarding_record)
  // These four keys keep their capital D, matching the accessors; a lower-case key would add a
  // separate entry instead of replacing this one.
  map.put("onboarding_parrot_3D", Res.drawable.onboarding_parrot_3D)
  map.put("onboarding_parrot_holding_notes_3D", Res.drawable.onboarding_parrot_holding_notes_3D)
  map.put("onboarding_parrot_waving_congrats_3D", Res.drawable.onboarding_parrot_waving_congrats_3D)
  map.put("onboarding_parrot_waving_hi_3D", Res.drawable.onboarding_parrot_waving_hi_3D)
  map.put("il_premium_user", Res.drawable.il_premium_user)
  map.put("il_ai_mentor", Res.drawable.il_ai_mentor)
  map.put("speech_to_text_24dp", Res.drawable.speech_to_text_24dp)
  map.put("il_completed", Res.drawable.il_completed)
  map.put("il_statistics", Res.drawable.il_statistics)
  // The longest keys are registered last; order in this function does not matter for lookups,
  // since each put uses a distinct key.
  map.put("sign_in_with_apple_logo_only_black_circle", Res.drawable.sign_in_with_apple_logo_only_black_circle)
  // The black and white variants differ only in their last word. A key built from a theme flag
  // must end in exactly "black_circle" or "white_circle" to match.
  map.put("sign_in_with_apple_logo_only_white_circle", Res.drawable.sign_in_with_apple_logo_only_white_circle)
  map.put("arrow_left", Res.drawable.arrow_left)
  map.put("close_icon", Res.drawable.close_icon)
  // close_icon and ic_close both land in the map as separate entries. Neither replaces the other,
  // since their keys differ.
  map.put("ic_close", Res.drawable.ic_close)
  map.put("ic_info", Res.drawable.ic_info)
  map.put("refresh_24dp", Res.drawable.refresh_24dp)
  map.put("select_icon", Res.drawable.select_icon)
  map.put("sidebar_icon", Res.drawable.sidebar_icon)
  // This is the last put. When the function returns, the map holds every key listed here,
  // alongside any entries the caller had already stored under other keys.
  map.put("sort_list", Res.drawable.sort_list)
}
