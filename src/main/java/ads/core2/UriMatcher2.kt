/*
 * Decides whether a possibly null URI passes; UriFilter implements it.
 */
package ads.core2

import android.net.Uri

interface UriMatcher2 {
    fun matches(uri: Uri?): Boolean

}
