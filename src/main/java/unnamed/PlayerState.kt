package unnamed

/**
 * Ordinals follow declaration order, so reordering these constants changes their ordinal values.
 */
enum class PlayerState {
    /**
     * 准备中
     */
    RETRIEVING,
    /**
     * 已就绪
     */
    PREPARING,
    /**
     * 播放中
     */
    PLAYING,
    /**
     * 已暂停
     */
    PAUSED,
    /**
     * 调整进度中
     */
    SEEKING,
    STOPPED,
    /**
     * 错误
     */
    ERROR
}
