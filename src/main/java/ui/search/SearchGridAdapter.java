/*
 * RecyclerView adapter that shows search results as image cards. onCreateViewHolder inflates a
 * card layout and caches its image view in CardViewHolder. onBindViewHolder loads each item's
 * landscape image into that view with Glide, at a fixed size read from dimension resources, and
 * then reports the bound holder to the registered listener. The adapter keeps the caller's list
 * and reads its size on each count.
 */
package ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.tv.bean.HomeCard;
import app.glide.GlideApp;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class SearchGridAdapter extends RecyclerView.Adapter<SearchGridAdapter.CardViewHolder> {
    private int cardHeight;
    private int cardWidth;
    private Context context;
    private ImageView imageView;
    private List<OnlineResource> items;
    private ItemClickListener itemClickListener;
    private RecyclerView recyclerView;

    public SearchGridAdapter(Context context, RecyclerView recyclerView, ImageView imageView, List<OnlineResource> list) {
        this.context = context;
        this.items = list;
        this.recyclerView = recyclerView;
        this.imageView = imageView;
        this.cardWidth = context.getResources().getDimensionPixelOffset(R.dimen.search_grid_card_width);
        this.cardHeight = context.getResources().getDimensionPixelOffset(R.dimen.search_grid_card_height);
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int position) {
        // Every list entry must be a HomeCard; any other OnlineResource fails this cast at bind
        // time.
        HomeCard resource = (HomeCard) this.items.get(position);
        String landscapeUrl = resource.getLandscapeUrl();

        // The icon background color fills the card while the image loads and if the load fails;
        // override fixes the decoded size to the card dimensions.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.icon_bg)
                .error(R.color.icon_bg)
                .override(this.cardWidth, this.cardHeight);

        GlideApp.with(this.context)
                .load(landscapeUrl)
                .apply(options)
                .into(cardViewHolder.cover);

        // Runs on every bind, not on a click, so setItemClickListener must be called before the
        // first bind or this throws a NullPointerException.
        this.itemClickListener.onItemClick(cardViewHolder,resource,position);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_show, viewGroup, false));
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView cover;

        public CardViewHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.iv_image);
        }
    }

    public interface ItemClickListener
    {
        void onItemClick(CardViewHolder cardViewHolder, HomeCard resource, int position);
    }
}
