/*
 * Plain DeepLink2 holding type, URI and extras as passed in.
 */
package app.navigation2

import android.net.Uri

import org.json.JSONObject

class SimpleDeepLink(override val type: String?, override val uri: Uri?, override val extras: JSONObject?): DeepLink2
