/*
 * Decides whether a touch falls inside a dialog's content and, if not, forwards a copy of it to
 * the dialog as an outside touch. The content rectangle is the content view's bounds shifted by
 * the popup frame's left and top, which are captured at construction; touches inside it are left
 * unconsumed. Touch slop is read once, so that on older Android versions the forwarded event can
 * be placed just beyond the window's edge.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogOutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect popupFrame) {
        this.dialog = dialog;
        this.left = popupFrame.left;
        this.top = popupFrame.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        int contentLeft = this.left + contentView.getLeft();
        int right = contentLeft + contentView.getWidth();
        int contentTop = this.top + contentView.getTop();
        RectF contentRect = new RectF((float) contentLeft, (float) contentTop, (float) right, (float) (contentView.getHeight() + contentTop));
        // Returning false leaves inside touches to the normal view handling.
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }
        // Touches outside the content are handed to the dialog as outside touches.
        MotionEvent localEvent = MotionEvent.obtain(event);
        // ACTION_UP becomes ACTION_OUTSIDE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            localEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below Android P the copy becomes a DOWN event, replacing any OUTSIDE action set above.
        // It is placed one pixel past the slop margin at the top-left: a slop of 8 gives (-9, -9),
        // which lies beyond the slop margin around the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            localEvent.setAction(MotionEvent.ACTION_DOWN);
            localEvent.setLocation((float) ((-this.touchSlop) - 1), (float) ((-this.touchSlop) - 1));
        }
        v.performClick();
        // The dialog's handling of the copied event becomes this listener's return value.
        return this.dialog.onTouchEvent(localEvent);
    }
}
