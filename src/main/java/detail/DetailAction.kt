/*
 * Action model for detail screens, stored as a Row whose id is the action id. toString joins label
 * and description with a space, and uses "(action icon)" only when both are empty and an icon
 * exists. Examples: "Play" and "HD" give "Play HD"; "" and "HD" give "HD".
 */
package detail

import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.leanback.widget.Row
import java.util.ArrayList

class DetailAction(actionId: Long, val label: CharSequence? = "", val description: CharSequence? = null, val icon: Drawable? = null) : Row(actionId, null) {

    companion object

    private val ids: ArrayList<Int> = ArrayList()

    init {
        setId(actionId)
    }

    override fun toString(): String = StringBuilder().apply {
        if (!TextUtils.isEmpty(label)) {
            append(label)
        }
        if (!TextUtils.isEmpty(description)) {
            if (!TextUtils.isEmpty(label)) {
                append(" ")
            }
            append(description)
        }
        if (icon != null && 0 == length) {
            append("(action icon)")
        }
    }.toString()

}
