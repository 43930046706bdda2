// Stand-in for androidx.viewbinding.ViewBindings (the viewbinding artifact is not served by any registry).
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {}

    /** The first view with the id among the root's descendants (the root itself is not looked at). */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
