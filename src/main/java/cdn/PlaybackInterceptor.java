/*
 * Player hooks that rewrite a URI before playback and report loading changes and seeks.
 */
package cdn;

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

public interface PlaybackInterceptor {
    PlayInfo rewriteUri(PlayInfo playInfo);

    void onLoadingChanged(boolean loading);

    void onSeekProcessed();
}
