/*
 * Resolves a config key into JSON, expanding references and wildcard templates. A key's JSON may
 * map names to arrays of other config keys; each listed key's JSON is collected and merged into
 * the entry of the same name. For a key such as prefix_suffix whose own JSON is missing or empty,
 * the JSON under prefix_wildcard is used instead, expanded the same way. In both cases every
 * "$wildcard" is replaced by the suffix, and with no result the raw source value is wrapped.
 */
package app.ads

import app.config.ConfigValues
import app.config.Response
import app.json.ObjectJsonWrapper
import app.remoteconfig.DelegatingConfig
import org.json.JSONObject

class WildcardConfigSource(
  val source: ConfigValues): DelegatingConfig(source) {
  private val wildcardKey = "wildcard"
  
  private fun resolveReference(key: String?, refKey: String?,
      source: ConfigValues): JSONObject? {
    if (refKey == null) return null
    if (key == null) return null
    val value = source[refKey]?.getJson() ?: return null
    return mergeReferencedConfigs(key, value, value)
  }
  
  private fun mergeReferencedConfigs(key: String?, references: JSONObject?,
      target: JSONObject): JSONObject {
    if (references == null) return target
    references.keys().forEach { key ->
      val conf = JSONObject()
      val array = references.optJSONArray(key) ?: return@forEach
      for (i in 0 until array.length()) {
        val confKey = array.optString(i) ?: continue
        source[confKey]?.getJson()?.also {
          conf.putOpt(confKey, it)
        }
      }
      target.putOpt(key, mergeJson(target.optJSONObject(key), conf))
    }
    
    return replaceWildcard(target, key)
  }
  
  private fun replaceWildcard(result: JSONObject, key: String?): JSONObject {
    key ?: return result
    return runCatching {
      // This works on the serialized text, so the marker is replaced inside keys and values alike;
      // if the result fails to parse, an empty object is returned.
      JSONObject(result.toString().replace("\$$wildcardKey", key))
    }.getOrNull() ?: JSONObject()
  }
  
  private fun mergeJson(target: JSONObject?, additions: JSONObject): JSONObject? {
    if (target == null) return additions
    // Entries from additions overwrite same-named entries, and target is changed in place.
    additions.keys().forEach {
      target.put(it, additions.opt(it) ?: return@forEach)
    }
    return target
  }
  
  private fun resolveWildcardConfig(key: String): JSONObject? {
    val refKey = runCatching { key.substring(key.indexOf("_")+1) }.getOrNull()
    // The part after the first "_" is replaced by the wildcard marker
    val wildcardKey = runCatching { key.replaceRange(key.indexOf("_")+1..key.length-1
        , this.wildcardKey).toString() }.getOrNull()
    val json = source[key]?.getJson()
    val resolvedJson = mergeReferencedConfigs(refKey, json, json ?: JSONObject())
    return if (resolvedJson.length() == 0) {
      resolveReference(refKey, wildcardKey, source)
    }else {
      resolvedJson
    }
  }
  
  override fun resolve(key: String): Response? {
    val resolvedResponse = resolveWildcardConfig(key!!) ?: source[key]
    return ObjectJsonWrapper.wrapNonNull(resolvedResponse)
  }
}
