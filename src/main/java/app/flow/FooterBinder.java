/*
 * Draws the footer row for an EmptyHolder item. It inflates the empty_holder_footer layout and
 * binds nothing, since the item carries no data to show. ResourceFlowAdapter chooses this binder
 * for EmptyHolder items whose isHeader is false.
 */
package app.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.EmptyHolder;

public class FooterBinder extends me.drakeet.multitype.ItemViewBinder<EmptyHolder, FooterBinder.FooterViewHolder> {

    @Override
    protected FooterBinder.FooterViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.empty_holder_footer, parent, false);
        return new FooterViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(FooterViewHolder holder, EmptyHolder item) {

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

}
