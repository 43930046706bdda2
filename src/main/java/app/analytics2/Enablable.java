/*
 * Lets an implementing object report through isEnabled whether it is enabled.
 */
package app.analytics2;

public interface Enablable {
    boolean isEnabled();
}
