/*
 * Captures the subclass's concrete type argument at construction, so the direct subclass must name
 * a concrete class as T.
 */
package api;

import java.lang.reflect.ParameterizedType;

public abstract class TypedApiCallback<T> extends ApiRequest.ApiCallback<T> {
    @SuppressWarnings("unchecked")
    private Class<T> responseType = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass())
            .getActualTypeArguments()[0];
}
