package app.visibility;

import android.view.View;

import org.json.JSONObject;

public interface VisibilityCalculator {

    /**
     * 获取可见 rect
     */
    JSONObject getVisibleRect(View view);

    /**
     * 遍历 view , 把每个 view 与 rect 传递给 visitor
     * zSort 为 true 时按 z 值从小到大遍历
     */
    void traverse(View rootView, JSONObject rect, ViewVisitor visitor, boolean zSort);

    /**
     * 访问遍历到的每个 view
     */
    interface ViewVisitor {
        /**
         * visibilityCalculator is the calculator the visitor should use for this child's subtree,
         * which may differ from the caller.
         */
        void visit(View child, VisibilityCalculator visibilityCalculator, JSONObject rect);
    }
}
