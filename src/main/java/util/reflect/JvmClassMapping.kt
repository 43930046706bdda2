/*
 * Extension properties that convert between KClass and Java Class by casting each KClass to
 * ClassRef, so any other KClass implementation fails with ClassCastException.
 */
package util.reflect

import collections.ClassRef
import collections.ClassRefFactory
import java.lang.annotation.Annotation
import kotlin.reflect.KClass

val <T : Annotation> T.annotationClass: KClass<out T>
    get() = (this as java.lang.annotation.Annotation).annotationType().kotlin as KClass<out T>

val <T : Any> KClass<T>.java: Class<T>
    get() = (this as ClassRef<T>).jClass

val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as ClassRef<T>).jClass
        if (!jClass.isPrimitive) {
            return jClass
        }
        // Maps a primitive's name to its wrapper class, for example "int" yields Integer. Any
        // other primitive name falls through to this.java and stays primitive.
        val name = jClass.name
        return when (name) {
            "boolean" -> java.lang.Boolean::class.java as Class<T>
            "char" -> Character::class.java as Class<T>
            "byte" -> java.lang.Byte::class.java as Class<T>
            "short" -> java.lang.Short::class.java as Class<T>
            "int" -> Integer::class.java as Class<T>
            "float" -> java.lang.Float::class.java as Class<T>
            "long" -> java.lang.Long::class.java as Class<T>
            "double" -> java.lang.Double::class.java as Class<T>
            "void" -> java.lang.Void::class.java as Class<T>
            else -> this.java
        }
    }

val <T : Any> Class<T>.kotlin: KClass<T>
    get() = ClassRefFactory.create(this)
