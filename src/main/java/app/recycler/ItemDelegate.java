package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * A interface to encapsulate some feature methods used by a custom RecyclerView.
 */
public interface ItemDelegate {

    /**
     * check if item can be accepted
     * @param item the query item
     */
    boolean acceptItem(MultiTypeAdapter item);

    /**
     * check if the given recycler view can be accepted
     * @param recyclerView the recycler view to check
     */
    boolean acceptRecyclerView(RecyclerView recyclerView);

    /**
     * find a view of the given type
     * @param parent int argument identifying where to search
     * @param type class type of the view to find
     * @return the view found
     */
    View findViewOfType(int parent, Class type);
}
