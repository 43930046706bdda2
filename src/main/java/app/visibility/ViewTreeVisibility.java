/*
 * Computes a view's on-screen bounds as a JSON rect and visits the direct children of a ViewGroup.
 * Children come in child-index order, or grouped by ascending Z on Lollipop and later when zSort
 * is set. The calculator passes itself to the visitor, so the visitor can call traverse again on a
 * child to go deeper.
 */
package app.visibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.RectJsonFactory;

public class ViewTreeVisibility implements VisibilityCalculator  {
    /**
     * A reused buffer for getLocationOnScreen; its values are copied into the JSON before return.
     */
    private final int[] screenLocation = new int[2];

    private void traverseChildren(ViewGroup rootView, JSONObject rect, ViewVisitor visitor) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            visitor.visit(view, this, rect);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void traverseChildrenByZ(ViewGroup rootView, JSONObject rect, ViewVisitor visitor) {
        // Children are bucketed by Z, and the buckets are sorted ascending; within a bucket they
        // keep child-index order. Example: A(z=2), B(0), C(2) are visited as B, A, C.
        HashMap<Float, ArrayList<View>> zViews = new HashMap<>();

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            ArrayList<View> views = zViews.get(view.getZ());
            if (views == null) {
                views = new ArrayList<>();
                zViews.put(view.getZ(), views);
            }
            views.add(view);
        }
        ArrayList<Float> zIndexes = new ArrayList<>(zViews.keySet());
        Collections.sort(zIndexes);

        for (Float zIndex : zIndexes) {
            ArrayList<View> views=zViews.get(zIndex);
            for (View view : views) {
                visitor.visit(view, this, rect);
            }
        }
    }

    @Override
    public JSONObject getVisibleRect(View view) {
        // A null view gives the zero rect.
        if (view == null) {
            return RectJsonFactory.create(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();

        // Full laid-out bounds at the view's screen position, with no clipping by parents or the
        // screen.
        view.getLocationOnScreen(screenLocation);
        int x = screenLocation[0];
        int y = screenLocation[1];
        return RectJsonFactory.create(x, y, width, height);
    }

    @Override
    public void traverse(View rootView, JSONObject rect, ViewVisitor visitor, boolean zSort) {
        // A leaf view has no children, so nothing is visited.
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) rootView;
        // Z values need API 21, so zSort is ignored on older devices and index order is used.
        if (zSort && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            traverseChildrenByZ(parent, rect, visitor);
        } else {
            traverseChildren(parent, rect, visitor);
        }
    }
}
