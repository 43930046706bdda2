package app.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A lazy value bound to a fragment: computed on first read and forgotten when the fragment is
 * destroyed, so a fragment instance that is created again computes it afresh.
 */
class ScopedLazy<T>(fragment: Fragment, private val initializer: () -> T) : Lazy<T> {

    private var initialized = false
    private var cached: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                initialized = false
                cached = null
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (!initialized) {
                cached = initializer()
                initialized = true
            }
            return cached as T
        }

    override fun isInitialized(): Boolean = initialized
}
