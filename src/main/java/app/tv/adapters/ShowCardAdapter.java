/*
 * Renders a row of content cards whose posters load through Glide at scaled card dimensions.
 * Channels show a live tag. Unless showAll is set, the row is capped at ten cards, and the tenth
 * becomes a "See More" card with an arrow. Every bind also hands the holder to the action
 * listener. Focusing a card near the end of the list asks that listener to load more, and in
 * showAll mode it reports the focused resource to the focus listener. The action listener must be
 * set before binding, and the focus listener before focus changes in showAll mode.
 */
package app.tv.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;

import app.glide.GlideApp;
import app.glide.ScreenScaler;
import app.media.info.MediaInfoHelper;
import app.util3.ResourceUtils;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ShowCardAdapter extends RecyclerView.Adapter<ShowCardAdapter.CardViewHolder> {

    private Context context;
    private List<OnlineResource> items;
    /**
     * Chooses between showing every item and showing the ten-card row with a "See More" tail.
     */
    private boolean showAll;
    private OnCardFocusListener focusListener;
    private CardActionListener actionListener;

    public ShowCardAdapter(Context context, List<OnlineResource> items, boolean showAll) {
        this.context = context;
        this.items = items;
        this.showAll = showAll;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {

        // In the limited row the tenth card is replaced by a "See More" entry
        if (position == 9 && !showAll) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText("See More  ");
            if (holder.liveTag != null) {
                holder.liveTag.setVisibility(View.GONE);
            }
            // Clearing first cancels any poster load still pending for this recycled view, so it
            // cannot overwrite the placeholder drawable.
            GlideApp.with(context).clear(holder.posterView);
            holder.posterView.setImageDrawable(context.getResources().getDrawable(R.drawable.item_white_rect));
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.cardView.setCardElevation(0f);
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.transparent));

        } else {

            // Holders are recycled, so a view that last showed "See More" must get back its arrow
            // visibility, elevation and background, saved when the holder was created.
            holder.arrowView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.cardView.setCardElevation(holder.defaultElevation);
            holder.cardView.setCardBackgroundColor(holder.defaultBackground);
            List<Poster> posterList = ResourceUtils.getPosters(items.get(position));
            int width = ScreenScaler.getScaledDimension(context, R.dimen.card_item_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.card_item_height);
            List<Poster> refinedPosters = new ArrayList<>();
            for (Poster poster : posterList) {
                refinedPosters.add(poster);
            }
            String url = MediaInfoHelper.getPosterUrl(refinedPosters, width, height, true);
            // A failed load shows grey, and override decodes the image at the card's scaled size.
            RequestOptions loadOptions = new RequestOptions()
                    .error(R.color.grey)
                    .override(width, height)
                    ;
            GlideApp.with(context)
                    .load(url)
                    .apply(loadOptions)
                    .into(holder.posterView);

            // The live tag is touched only when the layout provides one, so holders without it are
            // skipped.
            if (items.get(position) != null && holder.liveTag != null) {

                if (items.get(position) instanceof TVChannel) {
                    holder.liveTag.setVisibility(View.VISIBLE);
                } else {
                    holder.liveTag.setVisibility(View.GONE);
                }
            }
        }

        // Runs for every card, including "See More". The listener receives showAll and the
        // position, so it can tell that case apart.
        actionListener.bindItem(holder, items.get(position), position, showAll);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Request more items when focus nears the end of the list
                    if (position > items.size() - 7) {
                        actionListener.onLoadMore();

                    }
                    // Only showAll mode reports focus. The bounds check keeps a position stale
                    // from a shrunk list from reading past the end.
                    if (showAll && position < items.size()) {
                        focusListener.onResourceFocused(items.get(position));
                    }
                }

            }
        });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_show, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (showAll) {
            return items.size();
        } else {
            // For example, 25 items give 10 cards and 4 items give 4. Only the 10-card case
            // includes "See More".
            return Math.min(items.size(), 10);
        }
    }

    public void setFocusListener(OnCardFocusListener listener) {
        this.focusListener = listener;
    }

    public void setActionListener(CardActionListener listener) {
        this.actionListener = listener;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        public ImageView posterView, arrowView;
        public CardView cardView;
        public TextView nameView, liveTag;
        /**
         * These are read from the freshly inflated card, so they hold the layout's own elevation
         * and background for restoring later.
         */
        private final float defaultElevation;
        private final ColorStateList defaultBackground;

        public CardViewHolder(View view) {
            super(view);
            posterView = (ImageView) view.findViewById(R.id.iv_image);
            cardView = (CardView) view.findViewById(R.id.card_view);
            liveTag = (TextView) view.findViewById(R.id.live_tag);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            arrowView = view.findViewById(R.id.right_arrow);
            defaultElevation = cardView.getCardElevation();
            defaultBackground = cardView.getCardBackgroundColor();
        }
    }

    public interface OnCardFocusListener {
        void onResourceFocused(OnlineResource onlineResource);
    }

    /**
     * The adapter calls onLoadMore from focus changes and bindItem from every bind, so this
     * listener is required.
     */
    public interface CardActionListener {
        void onLoadMore();
        void bindItem(CardViewHolder holder, OnlineResource resource, int position,boolean showAll);
    }
}
