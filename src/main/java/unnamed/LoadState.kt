/*
 * Lists five loading states: initial idle, error, loading, complete and hidden.
 */
package unnamed

enum class LoadState {
        /**
         * 初始状态
         */
        Idle,
        /**
         * 加载错误状态
         */
        Error,
        /**
         * 加载中状态
         */
        Loading,
        /**
         * 加载完成状态
         */
        Complete,
        /**
         * 加载隐藏状态
         */
        Hide
    }
