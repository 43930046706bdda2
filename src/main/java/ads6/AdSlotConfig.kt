/*
 * Parses one ad slot's JSON into an enable flag, slot id, unit id and timeout, keeping the
 * defaults when the JSON is null.
 */
package ads6

import android.text.TextUtils
import org.json.JSONObject

/**
 * 广告位置信息封装
 *
 * @param json 广告json：
 * ```
 *     {
 *         "enable":bool,//是否开启这个广告位
 *         "slotUUID":str,//广告位唯一标识
 *         "adUnitId":str,//广告单元Id
 *     }
 * ```
 */
class AdSlotConfig(private val json: JSONObject?, timeout: Long) {
    private var enabled = false
    private var slotUuid = ""
    private var timeoutMillis = 1000L
    private var adUnitId = ""

    init {
        // A null json leaves every field at its default, including the 1000 ms timeout, because
        // the timeout argument is applied only inside this block.
        json?.let {
            enabled = it.optBoolean("enable", false)
            slotUuid = it.optString("slotUUID", "")
            timeoutMillis = timeout
            adUnitId = it.optString("adUnitId", "")
            // A slot without an id is always disabled, whatever "enable" says.
            if (TextUtils.isEmpty(slotUuid)) {
                enabled = false;
            }
        }
    }
}
