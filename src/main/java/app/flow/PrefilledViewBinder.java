package app.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A binder that names its layout, so its holders can also be built on a view of that layout
 * inflated ahead of time (see app.view.cache.ViewCache).
 */
public abstract class PrefilledViewBinder<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {

    protected abstract int getLayoutId();

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, View root);
}
