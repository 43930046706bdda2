/*
 * Single-method contract for anything that can report whether it is currently available.
 */
package ads.nativead;

public interface AvailabilityCheck {
    boolean isAvailable();
}
