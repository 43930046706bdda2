/*
 * Callback with two hooks, one for an action and one for back presses.
 */
package app.navigation;

public interface BackPressListener
{
    void onAction();

    void onBackPressed();
}
