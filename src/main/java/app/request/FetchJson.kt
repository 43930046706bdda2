package app.request

import app.media.info.ApiUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * GETs url with the app's headers off the main thread and hands the JSON object to
 * responseHandler. When before returns true (for example an empty url) nothing is requested and
 * the result is null. Request and parse failures are thrown to the caller.
 */
suspend fun <T> fetchJson(url: String, before: () -> Boolean, responseHandler: (JSONObject) -> T): T? {
    if (before()) return null
    val body = withContext(Dispatchers.IO) { ApiUtil.getString(url) }
    return responseHandler(JSONObject(body))
}
