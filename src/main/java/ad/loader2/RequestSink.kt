/*
 * The single entry point that accepts an ad request for loading.
 */
package ad.loader2

interface RequestSink {

    fun submit(request: AdRequest)

}
