/*
 * Registers app-open ads under the key "dfpOpenAd" and builds each one as a DfpOpenAd, which reads
 * its id and type from the config's own fields.
 */
package ads.dfp

import android.content.Context
import android.os.Bundle
import ads2.AbstractAd
import ads.interstitial.AdProvider
import app.navigation2.DeepLink2
import org.json.JSONObject

class DfpOpenAdFactory : AdProvider() {
    override fun getKey(): String = "dfpOpenAd"

    override fun createAd(
        context: Context,
        id: String,
        type: String,
        extra: Bundle,
        config: JSONObject,
        source: DeepLink2,
    ): AbstractAd? {
        return DfpOpenAd(context, config, extra, source)
    }
}
