/*
 * Shows a full-screen, bottom-anchored confirmation dialog with a yes button and a cancel button,
 * and passes the user's choice to a LogoutConfirmCallback. The caller builds the dialog with
 * newInstance and attaches the callback with setListener. onCreateView inflates the layout.
 * onViewCreated then clears the window's background and padding, and binds both buttons to one
 * shared click listener.
 */
package account;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torvonex.videoplayer.television.R;

public class LogoutConfirmDialog extends androidx.fragment.app.DialogFragment {

    private LogoutConfirmCallback listener;

    /**
     * Shared by both buttons: the yes id maps to onConfirm, and any other view, in practice the
     * cancel button, maps to onCancel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that comes before setListener is dropped instead of dereferencing null.
            if (listener == null) return;

            if (v.getId() == R.id.yes) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    };

    private void bindButtons(View root) {
        View btnYes = root.findViewById(R.id.yes);
        View btnCancel = root.findViewById(R.id.cancel);

        btnYes.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
    }

    /**
     * Creates a new instance with empty arguments.
     *
     * @return A new instance.
     */
    public static LogoutConfirmDialog newInstance() {
        LogoutConfirmDialog fragment = new LogoutConfirmDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onViewCreated, after the view exists, since it changes the dialog's window.
     */
    private void configureWindow() {
        Window window = requireDialog().getWindow();
        // getWindow can return null, and in that case the window is left at its default size.
        if (window == null) return;

        // A transparent background and zero decor padding let the inflated layout reach the
        // window's edges once it is sized to match the parent.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logout_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureWindow();
        bindButtons(view);
    }

    /**
     * The callback lives only in this field and not in the arguments bundle, so a fragment the
     * system recreates ignores clicks until this is called again.
     */
    public void setListener(LogoutConfirmCallback callback) {
        listener = callback;
    }

}
