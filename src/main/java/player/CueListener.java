package player;

import java.util.List;

public interface CueListener {
    void onComponentEvent(int event);

    /**
     * Receives cues as a list of o5.b_2 elements.
     */
    void onCues(List<o5.b_2> cues);
}
