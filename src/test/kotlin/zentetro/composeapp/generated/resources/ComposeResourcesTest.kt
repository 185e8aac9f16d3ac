package zentetro.composeapp.generated.resources

import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.RegionQualifier
import org.jetbrains.compose.resources.ResourceEnvironment
import org.jetbrains.compose.resources.ThemeQualifier
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getString
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Reads a string, a plural and a font from the packed resources, the way the screens do. */
class ComposeResourcesTest {
    // The system environment asks AWT for the screen density, which a headless test has not got;
    // the constructor is internal to Kotlin but public on the JVM.
    private val english = ResourceEnvironment::class.java.constructors.single().newInstance(
        LanguageQualifier("en"), RegionQualifier("US"), ThemeQualifier.LIGHT, DensityQualifier.MDPI,
    ) as ResourceEnvironment

    @Test
    fun stringWithArgumentsPluralAndFontLoad() = runBlocking {
        assertEquals("3 of 10 AI recordings used", getString(english, Res.string.ai_recordings_used_of, 3, 10))
        assertEquals("1 note", getPluralString(english, Res.plurals.f1_folder_note_count, 1, 1))
        assertEquals("4 notes", getPluralString(english, Res.plurals.f1_folder_note_count, 4, 4))

        val bytes = getFontResourceBytes(english, Res.font.montserrat_bold)
        val typeface = assertNotNull(FontMgr.default.makeFromData(Data.makeFromBytes(bytes)))
        assertTrue(typeface.isBold)
    }
}
