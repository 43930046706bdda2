package com.torvonex.videoplayer.tv.media.player.info;

import java.util.List;

/** A screen that can describe what it is playing, one line a fact (title, stream, position). */
public interface PlaybackInfoProvider {
    List<String> getInfoList();
}
