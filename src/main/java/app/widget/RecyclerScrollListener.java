/*
 * Callback interface with one method that receives a boolean flag and the RecyclerView concerned.
 */
package app.widget;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerScrollListener {

    void onVisibilityChanged(boolean axisXOrMinus, RecyclerView recyclerView);

}
