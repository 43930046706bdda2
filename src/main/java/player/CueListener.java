package player;

import java.util.List;

public interface CueListener {
    void onComponentEvent(int event);

    /**
     * Receives cues as a list of Cue elements.
     */
    void onCues(List<com.google.android.exoplayer2.text.Cue> cues);
}
