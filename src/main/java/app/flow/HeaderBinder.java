package app.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.EmptyHolder;

/**
 * Draws the header row for an EmptyHolder item. It inflates the empty_holder_header layout and
 * binds nothing, since the item carries no data to show. ResourceFlowAdapter chooses this binder
 * for EmptyHolder items whose isHeader is true.
 */
public class HeaderBinder extends me.drakeet.multitype.ItemViewBinder<EmptyHolder, HeaderBinder.HeaderViewHolder> {

    @Override
    protected HeaderBinder.HeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.empty_holder_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(HeaderViewHolder holder, EmptyHolder item) {

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

}
