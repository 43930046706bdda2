package collections

import api.typed.c_2

/**
 * Exposes the Java Class behind the reference.
 */
interface ClassRef : c_2 {
    fun getJavaClass(): Class<*>
}
