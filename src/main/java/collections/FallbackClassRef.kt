package collections

class FallbackClassRef(private val jClass: Class<*>, private val name: String) : ClassRef {
    override fun getJavaClass(): Class<*> = jClass

    /**
     * Equality and hash use only the Java class, and name is ignored. Refs with different names
     * for one class are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is FallbackClassRef && getJavaClass() == other.getJavaClass()

    override fun hashCode(): Int = getJavaClass().hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
