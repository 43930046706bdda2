/*
 * Contract for a task that can be cancelled or switched on and off.
 */
package player;

public interface CancelableTask {

    void cancel();

    void setEnabled(boolean enabled);

}
