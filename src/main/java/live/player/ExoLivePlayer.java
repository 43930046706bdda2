package live.player;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;

/**
 * The live player view: a SurfaceView for the video under the controls of live_player_view. The
 * surface is handed to the player whenever both exist, so a player built before or after the
 * surface shows the picture.
 */
public class ExoLivePlayer extends LiveVideoPlayerBaseView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;

    public ExoLivePlayer(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
        LayoutInflater.from(context).inflate(R.layout.live_player_view, this, true);
    }

    @Override
    public void createPlayer(TVChannel channel) {
        super.createPlayer(channel);
        attachSurface();
    }

    private void attachSurface() {
        if (player != null && surfaceHolder != null) {
            player.setDisplay(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        attachSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
