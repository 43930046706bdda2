/*
 * Poster record mapped by Gson, with each nullable field named by its JSON key and defaulting to 0
 * or null.
 */
package app.poster

import com.google.gson.annotations.SerializedName as JsonKey

data class Posters(
    @JsonKey("width")
    val width: Int? = 0,
    @JsonKey("url")
    val url: String? = null,
    @JsonKey("height")
    val height: Int? = 0,
    @JsonKey("type")
    val type: String? = null,
    @JsonKey("genre")
    val genre: String? = null,
    @JsonKey("new")
    val new: Int? = 0
)
