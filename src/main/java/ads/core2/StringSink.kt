/*
 * Accepts string key and value pairs; DefaultAppComponents exposes one as its eventSink.
 */
package ads.core2

interface StringSink {
    fun putString(key: String, value: String)

}
