package app.model;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which of a resource's play infos is played. The default is the first entry with a URI.
 * moveToNext steps to the following entry and stays on the last one. For the fallback decoder the
 * first other entry with a different codec is played instead, when there is one.
 */
public class PlayInfoSelector {
    private final List<PlayInfo> playInfos = new ArrayList<>();
    private int defaultIndex;
    private int index;

    public PlayInfoSelector(List<PlayInfo> infos) {
        if (infos != null) {
            for (PlayInfo info : infos) {
                if (info != null) {
                    playInfos.add(info);
                }
            }
        }
        for (int i = 0; i < playInfos.size(); i++) {
            if (!TextUtils.isEmpty(playInfos.get(i).getUri())) {
                defaultIndex = i;
                break;
            }
        }
        index = defaultIndex;
    }

    public PlayInfo getDefault() {
        return playInfos.isEmpty() ? null : playInfos.get(defaultIndex);
    }

    public PlayInfo pickDefault() {
        return getDefault();
    }

    public PlayInfo getCurrent(boolean fallbackDecoder) {
        if (playInfos.isEmpty()) {
            return null;
        }
        PlayInfo current = playInfos.get(index);
        if (fallbackDecoder) {
            PlayInfo other = findOtherCodec(current);
            if (other != null) {
                return other;
            }
        }
        return current;
    }

    public boolean canSwitchDecoder() {
        return !playInfos.isEmpty() && findOtherCodec(playInfos.get(index)) != null;
    }

    public void moveToNext() {
        if (index + 1 < playInfos.size()) {
            index++;
        }
    }

    private PlayInfo findOtherCodec(PlayInfo current) {
        String codec = current.getCodec() == null ? "" : current.getCodec();
        for (PlayInfo info : playInfos) {
            if (info != current && !TextUtils.isEmpty(info.getUri()) && !codec.equalsIgnoreCase(info.getCodec())) {
                return info;
            }
        }
        return null;
    }
}
