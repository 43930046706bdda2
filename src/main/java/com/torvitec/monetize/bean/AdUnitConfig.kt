/*
 * Holds one ad unit's settings as parsed by Gson from a JSONObject, with defaults for any missing
 * key. Parsing keeps the defaults because Gson fills in a no-argument instance. Fields marked
 * transient are never read from JSON and are set only by code. cloneSelf gives callers an
 * independent copy to change.
 */
package com.torvitec.monetize.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import org.json.JSONObject

@Keep
class AdUnitConfig {

    /**
     * Gson skips transient fields, so ttl stays -1 after parse until code sets it.
     */
    @Transient
    var ttl = -1

    var url: String? = null

    var icon: String? = null

    /**
     * The id of the AdUnit
     */
    var id: String = ""

    var type: String = ""

    var banner: Boolean = false

    var bannerSize: List<String> = ArrayList()

    var noFillTimeout = 15

    var bannerInterval = -1

    var maxClickPerDay = -1

    var maxShowPerDay = -1

    var skipTime = -1

    var placementId: String = ""

    @Transient
    var adPlacementName: String? = null

    @Transient
    var adChoicesPosition = 1

    var adBreakTime = 0

    public fun cloneSelf(): AdUnitConfig {
        val adModel = AdUnitConfig()
        adModel.id = id
        adModel.type = type
        adModel.banner = banner
        adModel.ttl = ttl
        adModel.url = url
        adModel.icon = icon
        adModel.maxClickPerDay = maxClickPerDay
        adModel.maxShowPerDay = maxShowPerDay
        adModel.adChoicesPosition = adChoicesPosition
        adModel.adPlacementName = adPlacementName
        adModel.noFillTimeout = noFillTimeout
        adModel.bannerInterval = bannerInterval
        adModel.placementId = placementId
        adModel.skipTime = skipTime
        adModel.adBreakTime = adBreakTime
        // A new list means changes to the clone's bannerSize never reach the original's list.
        adModel.bannerSize = ArrayList(bannerSize)
        return adModel
    }

    override fun toString(): String {
        return "AdUnit(id='$id', type='$type', banner=$banner, bannerSize=$bannerSize)"
    }

    companion object {
        fun parse(jsonObject: JSONObject?) :AdUnitConfig {
            // A null input becomes "{}", so the result carries every default, for example
            // noFillTimeout 15.
            return Gson().fromJson(jsonObject?.toString()?:"{}", AdUnitConfig::class.java)
        }
        @JvmStatic
        fun parseMeta(jsonObject: JSONObject?) :AdUnitConfig {
            return parse(jsonObject)
        }
    }
}
