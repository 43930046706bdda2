/*
 * Builds a JSON string of keyword targeting for each bidder from a show title and a
 * comma-separated genre list. buildUrl makes a fresh builder, puts two KeywordBid entries into its
 * insertion-ordered map and adds the same title and genre keywords to both. Only the first entry
 * also gets a "dctr" keyword holding the URL-encoded key=value pairs. The map order decides the
 * order of the bidders in the output.
 */
package ads.bidding

import android.text.TextUtils
import com.google.gson.Gson
import java.net.URLEncoder
import java.util.HashMap

class BidRequestBuilder {

    private val bidders = linkedMapOf<String, KeywordBid>()

    companion object {
        private val gson = Gson()

        // Joins entries as key=value separated by '|' and URL-encodes the whole string as one
        // array element. For example, title=Foo Bar and genre=a,b become "title=Foo
        // Bar|genre=a,b", then "title%3DFoo+Bar%7Cgenre%3Da%2Cb". An empty map or an encoding
        // failure returns null.
        private fun encodeParams(param: HashMap<String, String>): Array<String>? {
            if (param.isEmpty()) {
                return null
            }
            val paramsStr = StringBuilder()
            param.forEach {
                paramsStr.append(it.key).append('=').append(it.value).append('|')
            }
            // Drops the trailing '|'; the empty-map return above guarantees there is one to drop.
            paramsStr.deleteCharAt(paramsStr.length - 1)
            return try {
                arrayOf(URLEncoder.encode(paramsStr.toString(), "UTF-8"))
            } catch (e: Exception) {
                null
            }
        }

        fun buildUrl(showName: String?, genres: String?): String {
            val builder = BidRequestBuilder()
            val pubmaticKeyWords = KeywordBid()
            val appNexusKeywords = KeywordBid()
            builder.bidders["pubmatic"] = pubmaticKeyWords
            builder.bidders["appnexus"] = appNexusKeywords

            // A LinkedHashMap satisfies the HashMap parameter of encodeParams and keeps title
            // before genre in the encoded string.
            val param = linkedMapOf<String, String>()

            if (!TextUtils.isEmpty(showName)) {
                val keyword = Keyword("title", arrayOf(showName!!))
                pubmaticKeyWords.addKeyword(keyword)
                appNexusKeywords.addKeyword(keyword)
                param["title"] = showName
            }
            if (!TextUtils.isEmpty(genres)) {
                // Splits on commas without trimming, so "drama, comedy" gives "drama" and "
                // comedy".
                val keyword = Keyword("genre", TextUtils.split(genres, ","))
                pubmaticKeyWords.addKeyword(keyword)
                appNexusKeywords.addKeyword(keyword)
                param["genre"] = genres!!
            }

            // This is null when neither title nor genre was given, and then no "dctr" keyword is
            // added.
            val encodeParams = encodeParams(param)
            if (encodeParams != null) {
                pubmaticKeyWords.addKeyword(Keyword("dctr", encodeParams))
            }

            // Serializes the map as an object keyed by bidder name. With no inputs, both bidders
            // serialize with empty keyword lists.
            return gson.toJson(builder.bidders)
        }
    }
}
