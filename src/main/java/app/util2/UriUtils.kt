package app.util2

import android.net.Uri
import java.util.Locale

fun getLowerCasePath(uri: Uri): String {
    // E.g. "/Movies/Top" gives "movies_top"; ENGLISH avoids locale-specific case rules.
    return uri.pathSegments.joinToString("_").lowercase(Locale.ENGLISH)
}
