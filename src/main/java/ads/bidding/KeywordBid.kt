package ads.bidding

import annotations.Expose
import annotations.JsonKey

/**
 * Serializes as {"keywords": [...]}, with keywords in the order addKeyword was called.
 */
class KeywordBid(
    @Expose
    @JsonKey(value = "keywords")
    private var keywords: MutableList<Keyword> = mutableListOf()
) {
    fun addKeyword(keyword: Keyword) {
        keywords.add(keyword)
    }
}
