package ads.interstitial

import e6.c_2

open class ResultCallback<T> : c_2() {
    /**
     * Does nothing by default; subclasses override it to receive the loaded value.
     */
    open fun onResult(result: T) = Unit
}
