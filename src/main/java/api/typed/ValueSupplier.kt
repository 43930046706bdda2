/*
 * Joins Analytics and Supplier for one value type and declares get returning that type.
 */
package api.typed

import app.functional.Supplier

interface ValueSupplier<V> : Analytics<V>, Supplier<V> {
    fun get(): V
}
