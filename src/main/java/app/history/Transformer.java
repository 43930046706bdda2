/*
 * Lets an object adjust or rebuild a resource from a stored free-text string.
 */
package app.history;

public interface Transformer<T> {
    T transform(T resource, String customText);
}
