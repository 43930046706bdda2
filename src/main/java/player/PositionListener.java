package player;

/**
 * Receives positions as ints, the same type Player.getPlayPosition returns.
 */
public interface PositionListener {
    void onPositionChanged(int position);
}
