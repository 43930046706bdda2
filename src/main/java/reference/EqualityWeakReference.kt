/*
 * A weak reference whose equality and hash follow the referent while it is alive. Once cleared, it
 * equals no other reference of its type, itself included, and hashes by identity.
 */
package reference

import java.lang.ref.WeakReference

class EqualityWeakReference<T>(referent: T) : WeakReference<T>(referent) {

    override fun equals(other: Any?): Boolean =
            if (other is EqualityWeakReference<*>) get()?.equals(other.get()) ?: false
            else super.equals(other)

    override fun hashCode(): Int = get()?.hashCode() ?: super.hashCode()
}
