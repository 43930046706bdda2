/*
 * Receives voice directives from the VSK agent as broadcasts and turns them into launches of
 * HomeActivity. onReceive() checks the action, reads the directive name and payload from extras,
 * and dispatches SearchAndPlay or SearchAndDisplayResults; any other name gets a failure response.
 * SearchAndPlay tries to pull a content type and id out of the payload, and falls back to the
 * search-results path when it cannot. After a handled name, a success response goes back through
 * the pending intent carried in the broadcast, whether or not an activity was started.
 */
package com.torvonex.videoplayer.tv.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.media.info.JsonUtil
import com.torvonex.videoplayer.tv.utils.StringUtils
import com.torvonex.videoplayer.tv.home.HomeActivity
import org.json.JSONException
import org.json.JSONObject
import java.text.MessageFormat

class AlexaDirectiveReceiver : BroadcastReceiver() {

    /**
     * Takes searchText.transcribed from the payload and uppercases it; a missing value becomes an
     * empty string. It then opens HomeActivity with that text. If searchText is absent nothing is
     * launched, and malformed JSON is only logged.
     */
    private fun handleSearchResults(payload: String, context: Context) {

        Log.i(TAG, "Handling SearchAndPlay directive...")
        try {
            val jsonPayload = JSONObject(payload)

            val searchObject = jsonPayload.optJSONObject("searchText")
            if (searchObject != null) {
                val transcribed = JsonUtil.optStringOrNull(searchObject, "transcribed")

                val uppercaseText = (transcribed ?: "").uppercase()

                val intent = Intent()
                intent.action = "com.torvonex.television.ACTION_SEARCH_DISPLAY"
                intent.setClassName(
                    context.applicationContext, HomeActivity::class.java.name
                )
                // NEW_TASK is needed because the launch uses the application context rather than
                // an activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

                intent.putExtra("SearchAndDisplayResults", true)
                intent.putExtra("searchText", uppercaseText)
                context.applicationContext?.startActivity(intent)
            }
        } catch (e: JSONException) {
            Log.w(TAG, "Invalid json for search payload")
        }
        Log.i(TAG, "Handling SearchAndDisplayResults directive finished")
    }


    /**
     * Walks the entities array. The first entity with a non-empty external id supplies type and
     * id. Each Season or Episode entity overwrites season or episode, so the last one of each kind
     * wins. Without both a type and an id, the same payload is handed to handleSearchResults.
     */
    private fun handleSearchAndPlay(payload: String, context: Context) {

        Log.i(TAG, "Handling SearchAndPlay directive...")
        try {
            val jsonPayload = JSONObject(payload)
            val entitiesJsonArray = jsonPayload.optJSONArray("entities")
            var id: String? = ""
            var type: String? = ""
            var season: String? = ""
            var episode: String? = ""
            if (entitiesJsonArray != null && entitiesJsonArray.length() > 0) {
                var externalId: String? = ""
                val length = entitiesJsonArray.length()
                for (i in 0 until length) {
                    // A non-object entry throws JSONException, which abandons the whole directive
                    // at the catch below.
                    val entityObject = entitiesJsonArray.getJSONObject(i)
                    val externalIds = entityObject.optJSONObject("externalIds")

                    if (StringUtils.isEmpty(externalId)) {
                        if (externalIds != null) {
                            externalId = JsonUtil.optStringOrNull(externalIds, "mx_player_tv")
                        }
                        if (!StringUtils.isEmpty(externalId)) {
                            // the external id is split as "<type>-<id>"
                            val typeAndId = externalId?.split("-")?.toTypedArray()
                            type = typeAndId?.get(0)
                            id = typeAndId?.getOrNull(1)
                        }
                    }
                    val entityType = JsonUtil.optStringOrNull(entityObject, "type")

                    if (entityType != null && entityType.equals("Season", ignoreCase = true)) {
                        season = JsonUtil.optStringOrNull(entityObject, "value")
                    }

                    if (entityType != null && entityType.equals("Episode", ignoreCase = true)) {
                        episode = JsonUtil.optStringOrNull(entityObject, "value")
                    }
                }
            }
            // TextUtils.isEmpty treats null and "" alike, so a missing id or type and a blank one
            // both fall back.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                handleSearchResults(payload, context)
                return
            }
            val intent = Intent()
            intent.setClassName(
                context.applicationContext, HomeActivity::class.java.name
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("SearchAndPlay", true)
            intent.putExtra("type", type)
            intent.putExtra("id", id)
            intent.putExtra("season", season)
            intent.putExtra("episode", episode)
            context.applicationContext?.startActivity(intent)
        } catch (_: JSONException) {
            Log.w(TAG, "Invalid json for search payload")
        }
        Log.i(TAG, "Handling SearchAndPlay directive finished")
    }

    /**
     * Looks up the pending intent the agent put in the broadcast and sends it a fill-in intent
     * carrying the status. If there is no pending intent, no response is sent. A cancelled pending
     * intent is only logged.
     */
    private fun sendDirectiveResponse(context: Context, intent: Intent, status: Boolean) {
        val responseIntent =
            intent.getParcelableExtra<PendingIntent>("EXTRA_DIRECTIVE_RESPONSE_PENDING_INTENT")
        if (responseIntent != null) {
            val resultIntent = Intent().putExtra("EXTRA_DIRECTIVE_STATUS", status)
            try {
                responseIntent.send(context, 0, resultIntent)
            } catch (exception: PendingIntent.CanceledException) {
                Log.e(TAG, "Error sending pending intent to the VSK agent", exception)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, MessageFormat.format("Handling Intent from VSK Agent: {0}", intent))
        // Broadcasts with any other action are only logged.
        if ("com.amazon.alexa.vsk_app_agent_api.ACTION_ALEXA_DIRECTIVE" == intent.action) {
            val namespace = intent.getStringExtra("EXTRA_DIRECTIVE_NAMESPACE")
            val name = intent.getStringExtra("EXTRA_DIRECTIVE_NAME")
            val payload = intent.getStringExtra("EXTRA_DIRECTIVE_PAYLOAD")
            val payloadVersion = intent.getStringExtra("EXTRA_DIRECTIVE_PAYLOAD_VERSION")
            Log.i(
                TAG, MessageFormat.format(
                    "Received an Alexa Directive: {0}#{1} with payload version: {2} and payload: {3}",
                    namespace, name, payloadVersion, payload
                )
            )
            // A directive without a name gets no response of either kind.
            if (name != null) {
                when (name) {
                    "SearchAndPlay" -> {
                        // A null payload skips the handler, yet the success response below is
                        // still sent.
                        payload?.let { handleSearchAndPlay(it, context) }
                    }

                    "SearchAndDisplayResults" -> {
                        payload?.let { handleSearchResults(it, context) }
                    }

                    else -> {
                        Log.i(
                            TAG,
                            "Unknown Alexa Directive. Sending a failure response intent to the VSK Agent"
                        )
                        sendDirectiveResponse(context, intent, false)
                        return
                    }
                }
                Log.i(TAG, "Sending a success response intent to the VSK Agent")
                sendDirectiveResponse(context, intent, true)
            } else {
                Log.i(TAG, "Received an empty directive from the VSK Agent")
            }
        } else {
            Log.i(TAG, "Unknown Intent from the VSK Agent")
        }
        Log.i(TAG, "Finished handling Intent from the VSK Agent")
    }

    companion object {
        private val TAG = AlexaDirectiveReceiver::class.java.simpleName
    }
}
