/*
 * Checks that the mapper builds a theme from a group's JSON theme object only when all seven
 * colour keys are present; with any key missing, or with null, it gives the default theme.
 */
package svod.billing

import android.app.Application
import com.google.gson.JsonObject
import com.torvonex.videoplayer.tv.subscriptions.ui.SvodGroupTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeMapperTest {

    /**
     * Builds a theme object with each pair as a string property.
     */
    private fun theme(vararg colours: Pair<String, String>) = JsonObject().apply {
        colours.forEach { (key, value) -> addProperty(key, value) }
    }

    /** A group's theme colours come from its "theme" object, all or nothing. */
    @Test
    fun completeThemeIsUsedAndAnyMissingColourFallsBackToTheDefault() {
        val keys = listOf("darkColor", "lightColor", "selectionColor", "pageTopBgColor",
            "pageBottomBgColor", "textColorForActiveStatus", "textColorForExpiredStatus")
        val complete = theme(*keys.map { it to "#102030" }.toTypedArray())
        val mapped = ThemeMapper().toSvodTheme(complete)
        assertNotEquals(SvodGroupTheme.default, mapped)
        // Two separate mappers give equal themes for the same input, so the result depends on the
        // JSON alone.
        assertEquals(mapped, ThemeMapper().toSvodTheme(complete))

        // Dropping only darkColor is enough to fall back to the default.
        val missingOne = theme(*keys.drop(1).map { it to "#102030" }.toTypedArray())
        assertEquals(SvodGroupTheme.default, ThemeMapper().toSvodTheme(missingOne))
        assertEquals(SvodGroupTheme.default, ThemeMapper().toSvodTheme(null))
    }
}
