/*
 * Holds Gson type adapters keyed by Type, and a lookup returns null when none is stored.
 */
package app.registry

import com.google.gson.TypeAdapter
import java.lang.reflect.Type

class TypeAdapterRegistry {
    private val adapters: MutableMap<Type, TypeAdapter<*>> = LinkedHashMap()

    fun lookup(type: Type): TypeAdapter<*>? = adapters[type]
}
