/*
 * Holds one targeting key with its values, which Gson writes under "key" and "value".
 */
package ads.bidding

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName as JsonKey

data class Keyword(
    @Expose
    @JsonKey(value = "key")
    private val key: String,

    @Expose
    @JsonKey(value = "value")
    private val value: Array<String>
)
