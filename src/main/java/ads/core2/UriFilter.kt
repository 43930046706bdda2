/*
 * Decides whether a URI passes a per-placement filter read from config["filter"][placement], where
 * includeFilter and excludeFilter each hold a "uri" array of substrings. A URI is rejected only
 * when an exclude pattern occurs in its string form and no include pattern does. Every other case
 * passes, including a null placement or config and a missing filter section. A null URI is
 * rejected once placement and config are both non-null.
 */
package ads.core2

import android.net.Uri
import app.util2.UriUtils
import org.json.JSONArray
import org.json.JSONObject

class UriFilter(
    private val placement: String?,
    private val config: JSONObject?
) : UriMatcher2 {

    private val filterConfig: JSONObject? = config
        ?.optJSONObject("filter")
        ?.optJSONObject(placement)

    private val includeList = UriPatterns(
        filterConfig
            ?.optJSONObject("includeFilter")
    )

    private val excludeList = UriPatterns(
        filterConfig
            ?.optJSONObject("excludeFilter")
    )

    /**
     * Example: with include ["/video"] and exclude ["/ads"], a URI containing "/ads/video" passes,
     * one containing "/ads/list" is rejected, and one containing "/home" passes through the else
     * branch.
     */
    override fun matches(uri: Uri?): Boolean {
        return when {
            this.placement == null -> true

            config == null -> true

            // Checked after placement and config, so a null URI still passes when no filtering is
            // configured.
            uri == null -> false

            placement.isBlank() -> true

            // Rejected only when excluded and not also included
            excludeList.matches(
                uri
            ) || includeList.matches(
                uri
            ) -> !excludeList.matches(
                uri
            ) || includeList.matches(
                uri
            )

            else -> true
        }
    }

    class UriPatterns(
        filter: JSONObject?
    ) {

        /**
         * A missing filter object or "uri" array gives an empty list, which matches nothing.
         */
        private val patterns: JSONArray =
            filter
                ?.optJSONArray(
                    "uri"
                ) ?: JSONArray(

            )

        fun matches(
            uri: Uri?
        ): Boolean {
            if (uri == null)
                return false

            // A URI with no path never matches, even if its string contains a pattern.
            if (uri.path == null)
                return false

            for (i in 0 until patterns.length()) {
                val path =
                    patterns.optString(i)

                // Each pattern is a plain substring test against UriUtils.stringOf(uri), with no
                // wildcard or prefix rules.
                if (
                    path != null && UriUtils.stringOf(uri).contains(
                        path
                    )
                ) {
                    return true
                }
            }
            return false
        }
    }

}
