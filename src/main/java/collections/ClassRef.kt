/*
 * Class reference that can also return the underlying Java Class.
 */
package collections

import kotlin.reflect.KDeclarationContainer

interface ClassRef : KDeclarationContainer {
    fun getJavaClass(): Class<*>
}
