/*
 * Describes a deep link: optional type, URI and JSON extras.
 */
package app.navigation2

import android.net.Uri

import org.json.JSONObject

interface DeepLink2 {
    val type: String?
    val uri: Uri?
    val extras: JSONObject?
}
