package player;

public enum PlayerState {
    IDLE,             // 初始状态
    PREPARING,        // 正在准备播放资源
    PREPARED,         // 资源准备完成
    STARTED,          // 播放中
    PAUSED,           // 暂停状态
    STOPPED,          // 停止状态
    COMPLETED,        // 播放完成
    RELEASED ,         // 资源已释放
    /**
     * ERROR and BUFFERING_START sort after RELEASED in ordinal order.
     */
    ERROR, BUFFERING_START
}
