/*
 * Binds each GenreItem to an item_genre card in a multitype list, showing its name, its first
 * poster and a tick when the genre is selected. A click flips the tick, saves or deletes the genre
 * name through GenreUtil, then reports the item index to the listener. Focus swaps the card's
 * overlay, and for the first four cards of row 0 it also asks the listener to scroll the list to
 * the top.
 */
package com.torvonex.videoplayer.tv.setting.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.glide.GlideApp;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVTextView;

import com.bumptech.glide.request.RequestOptions;

import me.drakeet.multitype.ItemViewBinder;

/**
 * genre选择 itemview
 */

public class PrefGenreItemBinder extends ItemViewBinder<GenreItem, PrefGenreItemBinder.InnerViewHolder> {
    private static final String TAG = "PrefGenreItemBinder";

    /**
     * Row index of the list this binder serves. It stays 0 when the boolean constructor is used,
     * so the scroll-to-top check on focus applies.
     */
    private int parentPosition;
    private OnGenreItemClickListener onGenreItemClickListener;

    public PrefGenreItemBinder(OnGenreItemClickListener onGenreClickListener, boolean isContinueJump) {
        this.onGenreItemClickListener = onGenreClickListener;
    }

    /**
     * Delegates to the other constructor for the listener, then records the row so onFocusChange
     * can tell whether it sits in row 0.
     */
    public PrefGenreItemBinder(OnGenreItemClickListener onGenreClickListener, int parentPosition) {
        this(onGenreClickListener, false);
        this.parentPosition = parentPosition;
    }

    @Override
    protected void onBindViewHolder(@NonNull InnerViewHolder holder, @NonNull GenreItem genreItem) {
        Log.d(TAG, "onBindViewHolder: " + genreItem);
        // Passes the holder's adapter position so the focus listener set in onBind can compare it
        // against 0 to 3.
        holder.onBind(genreItem,getPosition(holder));
    }

    @NonNull
    @Override
    protected InnerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder.");
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so layout params are generated from it.
        return new InnerViewHolder(inflater.inflate(R.layout.item_genre, parent, false));
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TVTextView name;
        ImageView bgShadowImg;
        ImageView iv_chooes;
        ImageView tick;
        private Drawable bgUnselectedDrawable;
        private Drawable bgSelectedDrawable;

        public InnerViewHolder(@NonNull View view) {
            super(view);
            context = view.getContext();
            name = view.findViewById(R.id.name);
            bgShadowImg = view.findViewById(R.id.image);
            tick = view.findViewById(R.id.tick);
            iv_chooes = view.findViewById(R.id.iv_chooes);
            // Set once per holder. The item comes from the view tag, so the click always acts on
            // whatever onBind attached last, not on the item present at creation.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenreItem genreItem = (GenreItem) v.getTag();
                    // Decides from the item's stored status, which this handler leaves unchanged.
                    // Only the tick and the GenreUtil record are updated before the listener
                    // receives the index.
                    if (ItemStatus.isSelected(genreItem.status)) {
                        tick.setVisibility(View.GONE);
                        GenreUtil.deleteGenre(genreItem.name);
                    } else {
                        tick.setVisibility(View.VISIBLE);
                        GenreUtil.saveGenre(genreItem.name);
                    }
                    onGenreItemClickListener.onGenreItemClick(genreItem.index);

                }
            });
        }

        public void onBind(GenreItem genreItem,int position) {
            // The click listener reads this tag back, so it must be set before any click.
            itemView.setTag(genreItem);

            name.setText(genreItem.name);
            name.setTypeface("Semibold");
            if (ItemStatus.isSelected(genreItem.status))
                tick.setVisibility(View.VISIBLE);
            else
                tick.setVisibility(View.GONE);

            // Requires poster to hold at least one entry. The first poster's width and height size
            // the Glide request, so the image is decoded at that size.
            RequestOptions loadOptions = new RequestOptions();
            loadOptions.override(
                    genreItem.poster[0].getWidth(),
                    genreItem.poster[0].getHeight()
            );
            GlideApp.with(context)
                    .load(genreItem.poster[0].getUrl())
                    .apply(loadOptions)
                    .into(bgShadowImg);

            // Each bind replaces the previous listener, so the new one captures this bind's
            // position.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        iv_chooes.setBackgroundResource(R.color.blu_transparent);
                        // With parentPosition 0, focusing position 2 triggers onScrollListTop.
                        // Focusing position 4 does not, and neither does any position in row 1.
                        if (parentPosition == 0 && (position == 0 || position == 1 ||position == 2||position == 3)) {
                            Log.d(TAG, "parentPosition: " + parentPosition+"----position:"+position);
                            onGenreItemClickListener.onScrollListTop();
                        }
                    }else {
                        iv_chooes.setBackgroundResource(R.drawable.shape_genre_item_shadow);
                    }
                }
            });

        }


    }

}
