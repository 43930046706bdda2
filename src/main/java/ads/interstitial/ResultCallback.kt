package ads.interstitial

import com.google.android.gms.ads.AdListener

open class ResultCallback<T> : AdListener() {
    /**
     * Does nothing by default; subclasses override it to receive the loaded value.
     */
    open fun onResult(result: T) = Unit
}
