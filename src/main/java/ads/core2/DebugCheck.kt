package ads.core2

import android.content.Context
import android.content.pm.ApplicationInfo

object DebugCheck {
    /**
     * True when the app is built debuggable.
     */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean {
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
