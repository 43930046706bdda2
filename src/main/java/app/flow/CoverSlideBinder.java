/*
 * Binds one feed item to a cover card. Subclasses supply the posters, the layout and the image
 * options, and the shared CoverViewHolder shows the cover, a live tag or watch progress, and
 * reports clicks and focus changes. On each bind the binder fetches the click listener through
 * RecyclerViewHelper, tells it the item and position, then fills the holder. The cover is not
 * loaded during bind: the holder schedules itself on its TVAutoReleaseImageView and loads the
 * picture when onRelease is called back.
 */
package app.flow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewHelper;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.layout.TVTextView;
import com.torvonex.videoplayer.tv.widget.TVAutoReleaseImageView;

import java.util.List;

import app.glide.GlideApp;
import app.glide.ScreenScaler;
import app.media.info.AppContextHolder;
import app.media.info.ClickDebouncer;
import app.media.info.MediaInfoHelper;
import app.subscription.groups.TimeProvider;
import app.tv.bean.HomeCard;
import app.media.info.ResourceTypes;

/**
 * card 封面图底层实现类
 */
public abstract class CoverSlideBinder<T, VH extends RecyclerView.ViewHolder> extends PrefilledViewBinder<T, VH> {
    private String tag = "ImageSlideItemBinder";
    /**
     * Set on each bind and read by every holder's click and focus handlers, so all holders use
     * whichever listener was fetched last.
     */
    private OnlineResource.ClickListener clickListener;

    protected com.bumptech.glide.request.RequestOptions getImageOptions() {
        return ScreenScaler.getCardOptions();
    }

    /**
     * MediaInfoHelper picks the cover URL from this list using the sizes from getHeight and
     * getWidth.
     */
    protected abstract List<Poster> getPosters(T item);

    @Override
    protected int getLayoutId() {
        return R.layout.feed_cover_slide;
    }

    /**
     * The returned pixel size goes to MediaInfoHelper.getPosterUrl; the Context argument is not
     * read here.
     */
    protected int getWidth(Context context) {
        return ScreenScaler.cardHeight;
    }

    protected int getHeight(Context context) {
        return ScreenScaler.cardWidth;
    }

    /**
     * The casts require the holder to be a CoverViewHolder, which both onCreateViewHolder
     * overloads produce, and the item to be an OnlineResource whenever a listener is present.
     */
    @Override
    protected void onBindViewHolder(VH holder, T item) {
        //绑定卡片数据
        clickListener = RecyclerViewHelper.getClickListener(holder);
        if (clickListener != null) {
            clickListener.bindData((OnlineResource) item, getPosition(holder));
        }

        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        viewHolder.bind(item, getPosition(holder));
    }

    @Override
    protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, View root) {
        return (VH) new CoverViewHolder(root);
    }

    @Override
    protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return (VH) new CoverViewHolder(view);
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnFocusChangeListener,
            TVAutoReleaseImageView.TVReleaseListener {
        private TVAutoReleaseImageView coverImage;
        private RoundCornerProgressBar progressBar;
        private TVTextView liveTag;
        private T item;
        private int position;
        private Context context;

        public CoverViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.cover_image);
            progressBar = view.findViewById(R.id.progress);
            liveTag = view.findViewById(R.id.live_tag);
            context = view.getContext();
            Log.e("context", context + "");
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
        }


        /**
         * Called back by TVAutoReleaseImageView after scheduleRelease in bind. If the holder's
         * context is a destroyed Activity, the application context is used instead, because Glide
         * rejects a destroyed Activity. The URL comes from the current item's posters, and an
         * OutOfMemoryError from the load is caught and ignored.
         */
        @Override
        public void onRelease(TVAutoReleaseImageView view) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                context = AppContextHolder.getAppContext();
            }
            int height = getHeight(context);
            int width = getWidth(context);
            String coverUrl = MediaInfoHelper.getPosterUrl(getPosters(item), height, width, true);
            try {
                GlideApp.with(context)
                        .load(coverUrl)
                        .apply(getImageOptions())
                        .into(coverImage);
            } catch (OutOfMemoryError e) {
            }


        }


        /**
         * A null item returns before any view changes. Item and position are stored before
         * scheduleRelease so that onRelease loads this item's poster.
         */
        public void bind(final T item, int position) {
            if (item == null) {
                return;
            }
            this.item = item;
            this.position = position;
            coverImage.scheduleRelease(this);
            //判断是否有livetag 直播有badge
            if (liveTag != null) {
                // The live tag shows only for TVChannel items; layouts without a live_tag view
                // skip this.
                if (item instanceof TVChannel) {
                    liveTag.setVisibility(View.VISIBLE);
                } else {
                    liveTag.setVisibility(View.GONE);
                }
            }
            // HomeCard items show watch progress and any other item hides the bar. Example: a TV
            // program card whose resume position is before now and whose last-play time is after
            // now hides the bar and shows the live tag; any other card shows the bar and hides the
            // tag.
            if (item instanceof HomeCard) {
                progressBar.setVisibility(View.VISIBLE);
                HomeCard card = (HomeCard) item;
                if (ResourceTypes.isTvProgram(card.getType())
                        && card.getResumePosition() < TimeProvider.now() && card.getLastPlayTime() > TimeProvider.now()) {
                    progressBar.setVisibility(View.GONE);
                    liveTag.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    liveTag.setVisibility(View.GONE);
                }
                // Duration and watch position are cast to int, so a card with duration 5400 and
                // watchAt 1800 fills one third of the bar.
                progressBar.setMax((int) card.getDuration());
                progressBar.setProgress((int) card.getWatchAt());
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks that ClickDebouncer flags as rapid never reach the listener.
            if (ClickDebouncer.isRapidClick(v)) return;
            if (CoverSlideBinder.this.clickListener != null) {
                CoverSlideBinder.this.clickListener.onClick((OnlineResource) item, position);
            }

        }

        @Override
        public void onFocusChange(View itemView, boolean hasFocus) {
            // Gaining focus reports the item, position and view; losing focus reports only the
            // position and view.
            if (clickListener != null) {
                if (hasFocus) {
                    CoverSlideBinder.this.clickListener.onItemFocus((OnlineResource) item, position, itemView);
                } else {
                    CoverSlideBinder.this.clickListener.onItemFocusLost(position, itemView);
                }
            }
        }
    }
}
