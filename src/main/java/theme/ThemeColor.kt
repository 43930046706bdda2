package theme

import android.graphics.Color

/** A theme colour given as text ("#RRGGBB" or "#AARRGGBB"); an empty or malformed one throws. */
class ThemeColor(private val value: String) : ColorSource {
    override fun toColor(): Int = Color.parseColor(value)
}
