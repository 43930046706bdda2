/*
 * Shows a full-screen, read-more view of one title's details. onCreate reads the "type" and "url"
 * extras and hands them to a DetailLoader, which starts only when the network is available. On
 * success the listener takes the profile or show from the loaded detail and applies first-episode
 * rating and descriptors to it. It then stores that resource in currentResource, works out the
 * poster URL and calls bindResourceViews, which reads that shared state to fill the views and load
 * a blurred background. A load error, missing network or a resource without a name shows a toast
 * and finishes the activity.
 */
package com.torvonex.videoplayer.tv.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.view.BlurringView;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;

import app.base.BaseActivity;
import app.media.info.AppContextHolder;
import app.media.info.CollectionUtils;
import app.tv.bean.DetailLoader;
import app.tv.bean.ResourceDetail;
import app.tv.bean.VideoDetail;
import app.glide.GlideApp;
import app.glide.ScreenScaler;
import app.resource2.LogoProvider;
import app.resource2.VideoResource;
import app.tracking.FromFactory;
import app.tracking.FromInfo;
import app.util3.MetaTextBuilder;
import util.crypto.NetworkUtil;
import app.util3.PosterImages;
import app.util3.ResourceUtils;
import app.util3.ToastUtils;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

import java.util.List;

public class ReadMoreActivity extends BaseActivity {
    private BlurringView blurringView;
    private ImageView backgroundImageView;

    private ImageView titleIconView;
    private TextView titleNameView;

    // age
    private TextView dramaView;
    private TextView ageView;
    private TVLinearLayout dramaAgeLayout;

    private TextView directorsView;
    private TextView actorsView;
    private TextView detailView;
    private TextView descriptorsView;

    /**
     * Raw "url" extra from the launching intent; it is passed unchanged to the DetailLoader
     * constructor.
     */
    public String sourceUrl;
    /**
     * Raw "type" extra; it is the first DetailLoader argument.
     */
    public String resourceType;

    /**
     * Resource actually rendered, always equal to showResource once onSuccess runs; it stays null
     * until then, which getPageInfoOverride also sees.
     */
    private OnlineResource currentResource;
    private String posterUrl;
    /**
     * Whole parsed detail object from the loader, which applyFirstEpisode walks for seasons.
     */
    public OnlineResource selectedResource;
    /**
     * Profile or show taken out of selectedResource; applyFirstEpisode copies episode data onto
     * it, so it must be set before that call.
     */
    public OnlineResource showResource;
    /**
     * Kept as a field so onDestroy can stop the same loader that loadResource started.
     */
    private DetailLoader resourceLoader;


    private void readIntentExtras() {
        Intent i = getIntent();
        resourceType = i.getStringExtra("type");
        sourceUrl = i.getStringExtra("url");
    }

    /**
     * The listener is attached before start() so no callback is missed; every failure path ends
     * the activity rather than leaving an empty screen.
     */
    private void loadResource() {
        resourceLoader = new DetailLoader(resourceType, sourceUrl);
        resourceLoader.setListener(new DetailLoader.DetailLoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(boolean isRefresh, OnlineResource parseObject) {
                // If parseObject is neither a VideoDetail nor a ResourceDetail, showResource keeps
                // its previous value (null on first load), and bindResourceViews then finishes the
                // activity with the no_readmore toast.
                selectedResource = parseObject;
                if (parseObject instanceof VideoDetail) {
                    VideoDetail videoDetail = (VideoDetail) selectedResource;
                    showResource = videoDetail.getSelfProfile();
                    // Runs after showResource is assigned because it writes rating and descriptors
                    // onto showResource.
                    applyFirstEpisode(selectedResource);
                } else if (parseObject instanceof ResourceDetail) {
                    ResourceDetail resourceDetail = (ResourceDetail) selectedResource;
                    showResource = resourceDetail.getTvShow();
                    applyFirstEpisode(selectedResource);
                }
                currentResource = showResource;
                // Computed before binding because the Glide request in bindResourceViews loads
                // posterUrl.
                posterUrl = PosterImages.getBigPicUrl(ReadMoreActivity.this, currentResource);
                bindResourceViews();
            }

            @Override
            public void onError(int errorCode, Throwable error) {
                ToastUtils.show(R.string.no_episode);
                finish();
            }
        });
        // Without a connection the loader is never started, so no listener callback fires and the
        // activity closes here instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            resourceLoader.start();
        } else {
            ToastUtils.show(R.string.no_episode);
            finish();
        }
    }

    /**
     * Must run after dramaView has its meta text, because it appends a " • " separator to that
     * text; for example "2019 • Drama" becomes "2019 • Drama • " and ageView shows the rating. An
     * empty rating hides ageView and leaves dramaView unchanged.
     */
    private void updateAgeLabel(OnlineResource resource) {
        final String rating = ResourceUtils.getRating(resource);
        if (TextUtils.isEmpty(rating)) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setVisibility(View.VISIBLE);
            dramaView.setText(dramaView.getText().toString() + " • ");
            ageView.setText(rating);
        }
    }

    /**
     * Looks the views up on each call and fills them from currentResource and posterUrl, so
     * onSuccess must set both first.
     */
    private void bindResourceViews() {
        titleIconView = findViewById(R.id.iv_title_icon);
        titleNameView = findViewById(R.id.iv_title_name);

        dramaView = findViewById(R.id.tv_drama);
        ageView = findViewById(R.id.tv_age);
        dramaAgeLayout = findViewById(R.id.ll_drama_age);
        directorsView = findViewById(R.id.tv_directors);
        actorsView = findViewById(R.id.tv_actors);
        detailView = findViewById(R.id.tv_detail);
        descriptorsView = findViewById(R.id.tv_descriptors);
        backgroundImageView = findViewById(R.id.iv_background_image);

        // Checked only after the view lookups; finishing returns before any view is filled or the
        // poster request is made.
        if (currentResource == null || TextUtils.isEmpty(currentResource.getName())) {
            ToastUtils.show(R.string.no_readmore);
            finish();
            return;
        }

        titleNameView.setText(currentResource.getName());
        // Only these three type names change actor, director and title visibility; any other type
        // keeps the layout defaults.
        if ("movie_film".equals(currentResource.getType().typeName())) {
            String actors = ResourceUtils.getActorsText(currentResource);
            String directors = ResourceUtils.getDirectorsText(currentResource);
            actorsView.setText("Actors: " + actors);
            directorsView.setText("Directors: " + directors);
        } else if ("tvshow_show".equals(currentResource.getType().typeName())) {
            actorsView.setVisibility(View.GONE);
            directorsView.setVisibility(View.GONE);
        } else if ("tvshow_original".equals(currentResource.getType().typeName())) {
            // These visibility settings are overwritten by whichever branch below runs: a logo is
            // shown only when the resource is a LogoProvider with a non-empty logo list, otherwise
            // the plain name is shown again.
            actorsView.setVisibility(View.GONE);
            directorsView.setVisibility(View.GONE);
            titleNameView.setVisibility(View.GONE);
            titleIconView.setVisibility(View.VISIBLE);
            if (!(currentResource instanceof LogoProvider) || ((LogoProvider) currentResource).logoList().isEmpty()) {
                titleIconView.setVisibility(View.GONE);
                titleNameView.setVisibility(View.VISIBLE);
                titleNameView.setText(currentResource.getName());
            } else {
                titleNameView.setVisibility(View.GONE);
                titleIconView.setVisibility(View.VISIBLE);
                PosterImages.loadOriginalLogo(this, ((LogoProvider) currentResource).logoList(), titleIconView);
            }
        }
        String metaText = MetaTextBuilder.buildMetaText(currentResource, true);
        dramaView.setText(metaText);

        // Called after setText on dramaView so the separator is appended to the meta text and not
        // overwritten by it.
        updateAgeLabel(currentResource);

        String descriptors = ResourceUtils.getDescriptors(currentResource);
        // When descriptors are empty, descriptorsView keeps its visibility from the layout.
        if (!TextUtils.isEmpty(descriptors)) {
            descriptorsView.setVisibility(View.VISIBLE);
            descriptorsView.setText(descriptors);
        }

        // The shape drawable has no intrinsic size, so explicit bounds scaled for the screen are
        // needed or the ImageSpan would draw it with the wrong size.
        final int w = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_57px);
        final int h = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_30px);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_list_card);
        drawable.setBounds(0, 0, w, h);

        // Three spaces are appended and the span replaces only the last one, leaving a two-space
        // gap; for a description "Abc" the text is "Abc   " (length 6) and the span covers index 5
        // to 6.
        final String imgMark = "   ";
        String sourceString = ResourceUtils.getDescription(currentResource) + imgMark;
        SpannableString spannableString = new SpannableString(sourceString);
        spannableString.setSpan(new ImageSpan(drawable), sourceString.length() - 1, sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailView.setText(spannableString);


        blurringView = findViewById(R.id.blurringView);
        int cardWidth = ScreenScaler.getScaledDimension(this, R.dimen.card_background_width);
        int cardHeight = ScreenScaler.getScaledDimension(this, R.dimen.card_background_height);
        // The override keeps the decoded poster at card-background size, and the grey placeholder
        // fills the view while the load runs.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.color.grey)
                .override(cardWidth, cardHeight);

        GlideApp.with(this)
                .load(posterUrl)
                .apply(options)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    // Returning false lets Glide carry on with its normal failure handling; the
                    // blur view is never pointed at the background in this case.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Links the blur view to the background image and forces a redraw once a
                    // poster arrives; returning false still lets Glide place the drawable into
                    // backgroundImageView.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        blurringView.setBlurredView(backgroundImageView);
                        blurringView.invalidate();
                        return false;
                    }
                })
                .into(backgroundImageView);
    }


    // Applies rating and descriptors using the first episode of the first non-empty season.
    private void applyFirstEpisode(OnlineResource resource) {
        // Only ResourceDetail and VideoDetail carry a related flow; any other resource leaves
        // relatedFlow null and returns without changes.
        ResourceCollection relatedFlow = null;
        if (resource instanceof ResourceDetail) {
            final ResourceDetail detail = (ResourceDetail) resource;
            relatedFlow = detail.getRelatedFlow();
        } else if (resource instanceof VideoDetail) {
            final VideoDetail detail = (VideoDetail) resource;
            relatedFlow = detail.getRelatedFlow();
        }
        if (relatedFlow == null) {
            return;
        }

        // season
        List<OnlineResource> list = relatedFlow.getResourceList();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Entries that are not SeasonResourceFlow or have empty lists are skipped; the loop stops
        // after the first season that yields an episode.
        for (int index = 0; index < list.size(); index++) {
            OnlineResource r = list.get(index);
            if (!(r instanceof SeasonResourceFlow)) {
                continue;
            }

            SeasonResourceFlow season = (SeasonResourceFlow) r;
            List<OnlineResource> resourceList = season.getResourceList();
            if (CollectionUtils.isEmpty(resourceList)) {
                continue;
            }

            // Only the first child of a season is checked, so a season whose first child is not a
            // SeasonResourceFlow is skipped even if later children would qualify.
            OnlineResource second = resourceList.get(0);
            if (!(second instanceof SeasonResourceFlow)) {
                continue;
            }
            SeasonResourceFlow episode = (SeasonResourceFlow) second;
            List<OnlineResource> episodes = episode.getResourceList();
            if (CollectionUtils.isEmpty(episodes)) {
                continue;
            }

            VideoResource defEpisode = null;
            // Requires the first episode to be a VideoResource, otherwise this cast throws a
            // ClassCastException.
            defEpisode = (VideoResource) episodes.get(0);
            ResourceUtils.copyRating(this.showResource, defEpisode);
            ResourceUtils.copyDescriptors(this.showResource, defEpisode);
            break;
        }
    }


    @Override
    protected FromInfo getPageInfoOverride() {
        // Built from currentResource, which is still null if this is asked for before the load
        // succeeds.
        return FromFactory.createReadMore(currentResource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_read_more);

        // The extras must be read first because loadResource builds the DetailLoader from
        // resourceType and sourceUrl.
        readIntentExtras();
        loadResource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is null only if the activity is destroyed before loadResource runs.
        if (resourceLoader != null) {
            resourceLoader.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with a fade transition, yet still passes the event to super and returns its
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
