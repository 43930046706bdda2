/*
 * Holds one bidder's keywords, serialized as "keywords"; addKeyword appends in call order without
 * removing duplicates.
 */
package ads.bidding

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName as JsonKey

class KeywordBid(
    @Expose
    @JsonKey(value = "keywords")
    private var keywords: MutableList<Keyword> = mutableListOf()
) {
    fun addKeyword(keyword: Keyword) {
        keywords.add(keyword)
    }
}
