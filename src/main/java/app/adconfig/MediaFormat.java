package app.adconfig;

/**
 * The kind of media an ad request asks for. AdSettings2 holds one, unset until a caller sets it.
 */
public enum MediaFormat {
    VIDEO,
    AUDIO
}
