/*
 * Draws video covers in portrait form. It uses the same holder and posters as ResourceCoverBinder,
 * with portrait Glide options, the portrait_cover_slide layout and portrait card sizes from
 * ScreenScaler. ResourceFlowAdapter uses it for movie videos.
 */
package app.flow;

import android.content.Context;

import com.torvonex.videoplayer.television.R;

import app.glide.ScreenScaler;

public class PortraitCoverBinder extends ResourceCoverBinder {

    @Override
    protected com.bumptech.glide.request.RequestOptions getImageOptions() {
        return ScreenScaler.getPortraitCardOptions();
    }

    @Override
    protected int getWidth(Context context) {
        return ScreenScaler.cardPortraitHeight;
    }

    @Override
    protected int getHeight(Context context) {
        return ScreenScaler.cardPortraitWidth;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.portrait_cover_slide;
    }

}
