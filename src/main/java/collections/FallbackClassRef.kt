/*
 * Class reference used without Kotlin reflection: it only wraps the Java class, equality and hash
 * follow that class, and reading members throws KotlinReflectionNotSupportedError.
 */
package collections

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

class FallbackClassRef(private val jClass: Class<*>, private val name: String) : ClassRef {
    override fun getJavaClass(): Class<*> = jClass

    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean =
        other is FallbackClassRef && getJavaClass() == other.getJavaClass()

    override fun hashCode(): Int = getJavaClass().hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
