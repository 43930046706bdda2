package app.recycler;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder that can report the RecyclerView its item view belongs to.
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Passes the view straight to RecyclerView.ViewHolder. Subclasses find the owning
     * RecyclerView, and the result may be null.
     */
    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    // return the RV this view belongs to
    @Nullable
    public abstract RecyclerView getRecyclerView();

}
