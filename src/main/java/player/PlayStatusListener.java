package player;

/**
 * Playback status callbacks; only onError carries a message and a throwable.
 */
public interface PlayStatusListener {
    void onStarted(); // 开始播放

    void onPaused(); // 暂停播放

    void onError(String message, Throwable e); // 播放错误

    void onStopped(); // 停止播放
    void onCompleted(); // 播放完成

    void onBuffering(); // 再次缓冲

    void onResumed(); // 继续播放
    void onPrepared(); // 缓冲完成
}
