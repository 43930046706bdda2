/*
 * Turns a group's theme JSON into an SvodGroupTheme, using the default theme when no theme object
 * is given.
 */
package svod.billing

import com.google.gson.JsonObject
import com.torvonex.videoplayer.tv.subscriptions.ui.SvodGroupTheme
import org.json.JSONObject
import theme.ThemeColor

internal class ThemeMapper {
    fun toSvodTheme(themeJson: JsonObject?): SvodGroupTheme {
        themeJson ?: return SvodGroupTheme.default

        // The Gson object is parsed again with org.json; a parse failure yields an empty object,
        // so every color is read as an empty string.
        val json = Result.runCatching {
            JSONObject(themeJson.toString())
        }.getOrDefault(JSONObject())

        // optString returns an empty string for a missing key, so absent colors reach ThemeColor
        // as empty strings.
        return SvodGroupTheme.createTheme(
            darkColor = ThemeColor(json.optString("darkColor")),
            lightColor = ThemeColor(json.optString("lightColor")),
            selectionColor = ThemeColor(json.optString("selectionColor")),
            pageTopBgColor = ThemeColor(json.optString("pageTopBgColor")),
            pageBottomBgColor = ThemeColor(json.optString("pageBottomBgColor")),
            textColorForActiveStatus = ThemeColor(json.optString("textColorForActiveStatus")),
            textColorForExpiredStatus = ThemeColor(json.optString("textColorForExpiredStatus")),
        )
    }
}
