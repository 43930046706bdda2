/*
 * Two callbacks that LogoutConfirmDialog fires: onConfirm for the yes button and onCancel for the
 * other button.
 */
package account;

public interface LogoutConfirmCallback {
    void onCancel();

    void onConfirm();
}
